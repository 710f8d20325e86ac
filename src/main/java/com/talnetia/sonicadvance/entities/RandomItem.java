/*
 * A pickup that rises from its spawn point and gives the player a random power-up on contact. The
 * constructor fixes the item and the rise height. Each update first checks for pickup, then moves
 * the circle upward until the rise is done. Draw picks the texture for the stored item index.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.screens.Game;

public class RandomItem extends DynamicObject
{

	Circle bounds = new Circle();
	float delta, startY, miniAlpha, miniT;
	int item;
	float HEIGHT;
	float offset, yAcc;
	
	protected static final float COIN_CD = 0.08f;
	
	public static final int POWER_SPEED = 0, POWER_INVINSIBLE = 1, POWER_CANNON = 2; 
	
	public RandomItem(Game g, float x, float y) 
	{
		super(g);
		drawOrder = -1;
		bounds.set(x, y, 20);
		startY = y;
		active = true;
		miniAlpha = 1;
		// MathUtils.random(2) returns an int from 0 to 2 inclusive, one value for each of the
		// three POWER_ constants that draw switches on.
		item = MathUtils.random(2);
		// The cannon texture height sets the rise distance for every item type, not only the
		// cannon.
		HEIGHT = a.getTextureHeight(a.powerCannonR);
	}
	
	
	
	@Override
	public void update(float delta) 
	{
		this.delta = delta;
		// Pickup is refused while the player already has a power-up, so the item stays active
		// until that one ends.
		if(Intersector.overlaps(bounds, g.player.boundingBox) && !g.player.powerUpActive())
		{
			active = false;
			g.player.addPowerUp(item);
		}
		// The item rises 60 units per second. With a HEIGHT of 30, offset reaches it after 0.5 s
		// and rising stops.
		if(offset < HEIGHT)
		{
			offset += 60*delta;
			bounds.y = startY + offset - 2;
			if(offset > HEIGHT) offset = HEIGHT;
		}
		
	}

	@Override
	public void draw() 
	{
		switch(item)
		{
		case POWER_SPEED: b.draw(a.powerSpeedR, bounds.x - a.getTextureWidth(a.powerSpeedR) / 2, bounds.y - a.getTextureHeight(a.powerSpeedR) / 2);
				break;
		case POWER_INVINSIBLE: b.draw(a.powerShieldR, bounds.x - a.getTextureWidth(a.powerShieldR) / 2, bounds.y - a.getTextureHeight(a.powerShieldR) / 2);
				break;
		case POWER_CANNON: b.draw(a.powerCannonR, bounds.x - a.getTextureWidth(a.powerCannonR) / 2, bounds.y - a.getTextureHeight(a.powerCannonR) / 2);
				break;
		}
	}

	@Override
	public void drawDebug() 
	{
		debug.circle(bounds.x, bounds.y, bounds.radius);
	}
}
