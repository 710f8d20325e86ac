/*
 * Records a map tile at tile coordinates together with a type code and string arguments; COIN_BOX
 * is the only type defined.
 */
package com.talnetia.sonicadvance.utils;

import com.badlogic.gdx.maps.tiled.TiledMapTile;

public class ModifiedTile
{
	public static final int COIN_BOX = 0;
	public int tileX, tileY, type;
	public String[] values;
	public TiledMapTile tile;
	
	public ModifiedTile(TiledMapTile tile, int tx, int ty, int type, String[] args)
	{
		this.tile = tile;
		tileX = tx;
		tileY = ty;
		this.type = type;
		values = args;
	}
}
