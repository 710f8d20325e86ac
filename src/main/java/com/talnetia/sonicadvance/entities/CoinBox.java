/*
 * Coin box placed from a map rectangle that holds a number of coins given by its "coins" property.
 * Each hit while the box is resting spawns a rising BoxCoin, adds 100 points, plays a sound and
 * bounces the box up; when the count reaches zero it switches to a depleted sprite. Between hits
 * it plays a short shine animation that repeats after a two-second pause.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.screens.Game;

public class CoinBox extends DynamicObject {

	public Rectangle boundingBox = new Rectangle();
	TextureRegion texture;
	
	/**
	 * Starting frame 5 with zero timers makes the first update roll straight over to frame 0.
	 */
	int value, frame = 5;
	boolean depleted;
	float frameCD, frameT, delta;
	float offsetY;
	float velocity;
	
	public CoinBox(Game game, MapObject object) {
		super(game);
		Rectangle r = ((RectangleMapObject)object).getRectangle();
		boundingBox.set(r.x, r.y, 70, 70);
		value = Integer.parseInt(
				object.getProperties().get("coins", String.class)
				);
	}
	
	public void update(float delta) {
		this.delta = delta;
		
		animate();
		updateFrame();
	}
	
	void updateFrame() {
		// Frames 0–5 advance every 0.08 s (about 0.4 s in all); reaching 5 sets a 2 s hold before
		// the cycle restarts.
		frameCD -= delta;
		if (frameCD < 0) {
			frameT -= delta;
			if (frameT < 0) {
				frame++;
				frameT = 0.08f;
				if (frame == 5) frameCD = 2;
				if (frame > 5) {
					frame = 0;
				}
			}
		}
	}
	
	void animate() {
		offsetY += velocity * delta;
		// Gravity of 1500 per second squared: a hit's upward 200 gives a peak of about 13 units
		// and a bounce lasting about 0.27 s.
		velocity -= delta * 60 * 25;
		
		if (offsetY < 0) {
			offsetY = 0;
		}
	}
	
	public void hit() {
		// Requiring the box to be resting stops repeat hits during a bounce; e.g. a value of 3
		// takes three separate bounces to deplete.
		if (value > 0 && offsetY <= 0) {
			value--;
			
			if (value <= 0) depleted = true;
			
			g.objects.add(new BoxCoin(g, boundingBox.x + boundingBox.width/2,
					boundingBox.y + boundingBox.height/2));
			g.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height + 40, 100);
			
			g.playSound(a.coinBoxS, 1f);
			
			velocity = 200;
		}
	}

	public void drawDebug() {
	}

	public void draw() {
		if (depleted == true) {
			b.draw(g.coinBoxDepletedR,boundingBox.x, boundingBox.y + offsetY);
		} else {
			b.draw(a.coinBoxR[frame],boundingBox.x, boundingBox.y + offsetY);
		}
	}
}
