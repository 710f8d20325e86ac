/*
 * Coin that pops out of a coin box: it rises, slows under constant deceleration, then fades out
 * and deactivates, spinning through six animation frames meanwhile. It has no collision and draws
 * with order -1.
 */
package com.talnetia.sonicadvance.entities;

import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.screens.Game;

public class BoxCoin extends DynamicObject {

	float posX, posY;
	float velocity = 500;
	float coinT;
	int coinF;
	float delta;
	float alpha;
	
	public BoxCoin(Game game, float x, float y) {
		super(game);
		this.posX = x;
		this.posY = y;
		this.drawOrder = -1;
		alpha = 1;
	}
	public void update(float delta) {
		this.delta = delta;
		
		posY += velocity * delta;
		// Velocity falls by 1000 per second, so from 500 it passes -30 after about 0.53 s.
		velocity -= 40 * delta * 25;
		
		// Once falling, alpha drops at 2 per second, so the coin vanishes about 0.5 s later.
		if (velocity < -30)  {
			alpha -= 2f * delta;
			if (alpha < 0) {
				alpha = 0;
				active = false;
			}
		}

		updateAnimation();
	}

	void updateAnimation() {
		coinT += delta;
		// Six frames, each shown for a little over 0.1 s; the remainder past 0.1 is dropped when
		// the timer resets.
		if (coinT > 0.1f) {
			coinT = 0;
			coinF++;
			if (coinF > 5) {
				coinF = 0;
			}
		}		
	}
	
	public void draw() {
		b.setColor(1, 1, 1, alpha);
		b.draw(a.coinR[coinF], posX - a.getTextureWidth(a.coinR[coinF])/2, posY - a.getTextureHeight(a.coinR[coinF])/2);
		b.setColor(1, 1, 1, 1);
	}

	public void drawDebug() {
		
	}
}
