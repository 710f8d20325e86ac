/*
 * Fireball enemy that leaps up and down inside its map rectangle, centred on the rectangle's first
 * tile column, with gravity applied through the inherited vertical movement. The launch speed is
 * derived from the rectangle's height. While not flying it spins, moves and checks for the player.
 * It is drawn as a large rotating core with two small orbs circling it at a pulsing radius.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.talnetia.sonicadvance.blueprints.VerticalEnemy;
import com.talnetia.sonicadvance.screens.Game;

public class Fireball extends VerticalEnemy {

	float WIDTH = 26, HEIGHT = 26;
	float rotation;
	
	public Fireball(Game game, MapObject object) {
		super(game, object);
		
		Rectangle r = ((RectangleMapObject)object).getRectangle();		
		startPoint = r.y;
		// Example: a rectangle at y 0 and height 266 gives a vertical range of 240.
		endPoint = r.y + r.height - WIDTH;

		// Centres the 26-unit box on the first tile column of the rectangle.
		boundingBox.set(r.x + game.mapLayer.getTileWidth()/2 - WIDTH/2, r.y, WIDTH, HEIGHT);
		
		float vertDst = endPoint - startPoint;
		affectedByGravity = true;
		drawOrder = -1;
		// Launch speed grows with the square root of the range: 240 units gives sqrt(14400) = 120.
		jumpSpeed = (float) Math.sqrt(60 * vertDst);
	}

	public void update(float delta) {
		super.update(delta);
		
		if (!flying) {
			// Spins at 300 degrees per second only while in normal play.
			rotation += 300 * delta;
			moveGravity();
			checkPlayerCollision();
		}
	}
	
	public void destroyed(float force, float sourceX) {
		super.destroyed(force, sourceX);

		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 50);
		g.playSound(a.deathS, 1f);
	}
	
	public void hit() {
		
	}
	
	public void draw() {
		b.draw(a.fireballR, boundingBox.x - a.getTextureWidth(a.fireballR)/2 + boundingBox.width/2,
				boundingBox.y - a.getTextureHeight(a.fireballR)/2 + boundingBox.height/2, a.getTextureWidth(a.fireballR)/2,
				a.getTextureHeight(a.fireballR)/2, a.getTextureWidth(a.fireballR), a.getTextureHeight(a.fireballR),
				0.8f, 0.8f, rotation
				);
		// Orbit radius factor pulses between 0.8 and 1.0 as the core turns, so the orbs sit 20–25
		// units from the centre.
		float dst = 0.8f + 0.2f * Math.abs(MathUtils.cosDeg(rotation));
		// The orbs circle opposite to the spin at 1.5 times its rate, and the second one is offset
		// by 90 * 1.5 = 135 degrees.
		b.draw(a.fireballR, boundingBox.x - a.getTextureWidth(a.fireballR)/2 + boundingBox.width/2
				+ MathUtils.cosDeg(-rotation * 1.5f) * 25 * dst,
				boundingBox.y - a.getTextureHeight(a.fireballR)/2 + boundingBox.height/2
				+ MathUtils.sinDeg(-rotation * 1.5f) * 25 * dst, a.getTextureWidth(a.fireballR)/2,
				a.getTextureHeight(a.fireballR)/2, a.getTextureWidth(a.fireballR), a.getTextureHeight(a.fireballR),
				0.3f, 0.3f, rotation * 2
				);
		b.draw(a.fireballR, boundingBox.x - a.getTextureWidth(a.fireballR)/2 + boundingBox.width/2
				+ MathUtils.cosDeg((-rotation + 90) * 1.5f) * 25 * dst,
				boundingBox.y - a.getTextureHeight(a.fireballR)/2 + boundingBox.height/2
				+ MathUtils.sinDeg((-rotation + 90) * 1.5f) * 25 * dst, a.getTextureWidth(a.fireballR)/2,
				a.getTextureHeight(a.fireballR)/2, a.getTextureWidth(a.fireballR), a.getTextureHeight(a.fireballR),
				0.3f, 0.3f, rotation * 2
				);
	}
	
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
}
