/*
 * Pairs a map tile with the tile column and row it belongs to.
 */
package com.talnetia.sonicadvance.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTile;

public class RemovedTile
{
	public int tileX, tileY;
	public TiledMapTile tile;
	
	public RemovedTile(int tx, int ty, TiledMapTile tile)
	{
		this.tile = tile;
		tileX = tx;
		tileY = ty;
	}
}
