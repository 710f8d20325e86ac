/*
 * Fish enemy that leaps up and down inside its map rectangle using the inherited gravity movement,
 * with the launch speed derived from the rectangle's height. While not flying it moves, checks for
 * the player and flips between two frames at a rate set by its vertical speed. When drawn, it is
 * tilted from its vertical velocity and tinted by sprite set for desert and ice levels.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.talnetia.sonicadvance.blueprints.VerticalEnemy;
import com.talnetia.sonicadvance.screens.Game;

public class Fish extends VerticalEnemy {

	int frame;
	float frameT;
	float rotation;
	
	float WIDTH = 35, HEIGHT = 35;
	
	public Fish(Game game, MapObject object) {
		super(game, object);
		
		Rectangle r = ((RectangleMapObject)object).getRectangle();		
		startPoint = r.y;
		// Uses the fish texture height so the sprite top stays inside the rectangle.
		endPoint = r.y + r.height - a.getTextureHeight(a.fishR[0]);

		boundingBox.set(r.x + game.mapLayer.getTileWidth()/2 - WIDTH/2, r.y, WIDTH, HEIGHT);
		
		float vertDst = endPoint - startPoint;
		affectedByGravity = true;
		drawOrder = -1;
		// Same launch rule as the fireball: speed is sqrt(60 * range), e.g. 120 for a range of
		// 240.
		jumpSpeed = (float) Math.sqrt(60 * vertDst);
	}


	
	public void destroyed(float force, float sourceX) {
		super.destroyed(force, sourceX);

		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 50);
		g.playSound(a.deathS, 1f);
	}
	
	public void update(float delta) {
		super.update(delta);
		
		if (!flying) {
			moveGravity();
			checkPlayerCollision();
			updateFrame();
		}
	}

	void updateFrame() {
		// Driven by speed rather than time: at velocityY ±100 each update adds 0.05, so the frame
		// flips about every fourth update, and a fish at the peak barely animates.
		frameT += Math.abs(velocityY * 0.0005f);
		if (frameT > 0.15f) {
			frameT = 0;
			frame++;
			if (frame > 1) frame = 0;
		}
	}
	
	public void draw() {
		if (velocityY > 0) {
			// Rising: at velocityY 50 the angle is -40; at 90 or more it clamps to 0.
			rotation = velocityY - 90;
			if (rotation > 0) rotation = 0;
		} else {
			// Falling: at velocityY -100 the angle is -150; at -150 or below it clamps to -180.
			rotation = velocityY * 0.6f - 90;
			if (rotation < -180) rotation = -180;
		}
		
		TextureRegion[] fish = a.fishR;
		
		if (g.levelType == Game.DESERT) {
			fish = a.fishRedR;
		} else if (g.levelType == Game.ICE) {
			fish = a.fishTealR;
		}
		
		// Size and origin come from fishR[0] whichever set is chosen.
		b.draw(fish[frame],
				boundingBox.x - a.getTextureWidth(a.fishR[0])/2 + boundingBox.width/2,
				boundingBox.y - a.getTextureHeight(a.fishR[0])/2 + boundingBox.height/2,
				a.getTextureWidth(a.fishR[0])/2,
				a.getTextureHeight(a.fishR[0])/2,
				a.getTextureWidth(a.fishR[0]), a.getTextureHeight(a.fishR[0]),
				0.8f, 0.8f, rotation
				);
		
	}
	
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
}
