package com.talnetia.sonicadvance.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

public class TiledHelper
{
	TiledMapTileLayer mapLayer;
	
	/*
	 * Get the X tile
	 */
	public int getTileX(float x)
	{
		return (int)(x / mapLayer.getTileWidth());
	}
	
	/*
	 * Get the Y tile. Make sure the 
	 * Y being passed in is in space with
	 * the tiled map.
	 */
	public int getTileY(float y)
	{
		return (int)(y / mapLayer.getTileHeight());
	}
	
	/*
	 * Check if the tile at the X and Y position
	 * contains property.
	 */
	public boolean tileContainsProperty(float posX, float posY, String property)
	{
		TiledMapTileLayer.Cell c = mapLayer.getCell(getTileX(posX), getTileY(posY));	
		return c != null && c.getTile() != null && c.getTile().getProperties().containsKey(property);
	}
	
	/*
	 * Check if the tile at the X and Y position
	 * contains property.
	 */
	public boolean tileContainsProperty(TiledMapTileLayer layer, int tileX, int tileY, String property)
	{
		TiledMapTileLayer.Cell c = layer.getCell(tileX, tileY);	
		return c != null && c.getTile() != null && c.getTile().getProperties().containsKey(property);
	}
	
	/*
	 * Get the value of the property.
	 */
	public String getTilePropertyValue(int tileX, int tileY, String property)
	{
		return mapLayer.getCell(tileX, tileY).getTile().getProperties().get(property, String.class);
	}
	
	/*
	 * Check if the tile at the X and Y position
	 * contains property.
	 */
	public boolean tileContainsProperty(int tileX, int tileY, String property)
	{
		TiledMapTileLayer.Cell c = mapLayer.getCell(tileX, tileY);	
		return c != null && c.getTile() != null && c.getTile().getProperties().containsKey(property);
	}
	
	/*
	 * Set the map layer.
	 */
	public void setMapLayer(TiledMapTileLayer l)
	{
		mapLayer = l;
	}
}
