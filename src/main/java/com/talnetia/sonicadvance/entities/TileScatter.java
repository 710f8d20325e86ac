/*
 * A short-lived debris sprite. It flies off with a random velocity and spin, falls under gravity,
 * and fades out before it deactivates itself.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.screens.Game;

public class TileScatter extends DynamicObject
{

	int id;
	TextureRegion[] texture;
	Vector2 position = new Vector2();
	float velX, velY, alpha, timeAlive, rotation, accY, rotVel;
	
	public TileScatter(Game g, int id, float posX, float posY, TextureRegion[] texture, float velScl) 
	{
		super(g);
		this.texture = texture;
		this.id = id;
		position.set(posX, posY);
		alpha = 1;
		// Before scaling, velY is 250 to 550. velX is -150 to 350, and rotVel is -150 to 250,
		// because the random part gets a random sign.
		velY = (250 + MathUtils.random(300)) * velScl;
		velX = ((100 + (MathUtils.random() * 250 * ((MathUtils.randomBoolean() ? 1 : -1)))) * velScl);
		rotVel = ((50 + (MathUtils.random() * 200 * ((MathUtils.randomBoolean() ? 1 : -1)))) * velScl);
	}

	
	@Override
	public void update(float delta) 
	{
		position.x += velX * delta;
		// Gravity of 900 per second squared.
		velY -= 15 * delta * 60;
		position.y += velY * delta;
		rotation += rotVel * delta;
		
		timeAlive += delta;
		// The piece stays opaque for 0.5s, then alpha drops by 1 per second. It deactivates about
		// 1.5s after it spawns.
		if(timeAlive > 0.5f) 
		{
			alpha -= delta;
			if(alpha < 0)
			{
				alpha = 0;
				active = false;
			}
		}
	}

	@Override
	public void draw() 
	{
		b.setColor(1, 1, 1, alpha);
		// The origin is half the texture size, so the piece rotates about its centre.
		b.draw(texture[id], position.x, position.y, a.getTextureWidth(texture[id]) / 2, a.getTextureHeight(texture[id]) / 2, a.getTextureWidth(texture[id]), a.getTextureHeight(texture[id]), 1, 1, rotation);
		// The tint is reset so that later batch draws are not faded.
		b.setColor(1, 1, 1, 1);
	}

	@Override
	public void drawDebug() 
	{
		
	}
}
