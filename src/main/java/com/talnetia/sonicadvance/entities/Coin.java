/*
 * Collectible ring that spins while idle and, on first overlap with the player, plays a sound,
 * awards 100 points and bursts into five small coins flying outward. The inner MiniCoin objects
 * read the outer coin's delta, position and shared miniAlpha, so the whole burst fades together.
 * Once the fade ends the burst is cleared and the coin deactivates.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.screens.Game;

import java.util.Iterator;

public class Coin extends DynamicObject {

	/**
	 * Radius-20 circle at the coin's centre; used both for the pickup test and as the burst
	 * origin.
	 */
	Circle bounds = new Circle();
	
	/**
	 * Empty until collection, so iterating it costs nothing while the coin is idle.
	 */
	Array<MiniCoin> coinEffect = new Array<MiniCoin>();
	
	float delta;
	int coinF;
	float coinT;
	float yAcc;
	boolean collected;
	/**
	 * miniAlpha is the shared opacity of every mini coin; miniT counts time since pickup.
	 */
	float miniAlpha, miniT;
	
	/**
	 * Seconds each of the six spin frames is shown.
	 */
	protected static final float COIN_CD = 0.08f;
	
	public Coin(Game game, float x, float y) {
		super(game);
		bounds.set(x, y, 20f);
		active = true;
		miniAlpha = 1;
	}

	public void update(float delta) {
		this.delta = delta;
		updateAnimation();
		
		// The collected flag makes the pickup fire only once even while the player stays
		// overlapped.
		if (Intersector.overlaps(bounds, g.player.boundingBox) && collected == false) {
			for (int i = 0; i < 5; i++) {
				coinEffect.add(new MiniCoin());
			}
			collected = true;
			g.playSound(a.coinS, 0.7f);
			g.addScore(bounds.x, bounds.y, 100);
		}
		
		if (collected) {
			miniT += delta;
			// The burst stays fully opaque for 0.3 s, then fades at 3 per second, ending about
			// 0.33 s later.
			if (miniT > 0.3f) {
				miniAlpha -= 3f * delta;
				
				if (miniAlpha < 0) {
					miniAlpha = 0;
					coinEffect.clear();
					active = false;
				}
			}
		}
		
		Iterator<MiniCoin> it = coinEffect.iterator();
		while (it.hasNext()) {
			it.next().update();
		}
	}
	
	void updateAnimation() {
		coinT += delta;
		if (coinT > COIN_CD) {
			coinT = 0;
			coinF++;
			if (coinF > 5) {
				coinF = 0;
			}
		}
	}

	public void draw() {
		if (!collected) b.draw(a.coinR[coinF], bounds.x - a.getTextureWidth(a.coinR[coinF])/2,
				bounds.y - a.getTextureHeight(a.coinR[coinF])/2);
		
		Iterator<MiniCoin> it = coinEffect.iterator();
		while (it.hasNext()) {
			it.next().draw();
		}
	}
	
	public void drawDebug() {
		debug.circle(bounds.x, bounds.y, bounds.radius);
	}
	
	/**
	 * Inner class, so each instance shares the enclosing coin's delta, bounds and miniAlpha.
	 */
	class MiniCoin {
		float posX, posY;
		/**
		 * Random direction in degrees, speed 100–150 units per second and scale 0.3–0.6, fixed at
		 * creation.
		 */
		float angle = MathUtils.random(360);
		float speed = MathUtils.random(100, 150);
		float size = MathUtils.random(0.3f, 0.6f);
		
		public MiniCoin() {
			posX = bounds.x;
			posY = bounds.y;
		}
		
		void update() {
			posX += MathUtils.cosDeg(angle) * speed * delta;
			posY += MathUtils.sinDeg(angle) * speed * delta;
		}
		
		void draw() {
			b.setColor(1, 1, 1, miniAlpha);
			// Draws frame 0 scaled about its centre, with the shared alpha; the colour is reset
			// afterwards so later sprites are not tinted.
			b.draw(a.coinR[0], posX - a.getTextureWidth(a.coinR[0])/2, posY - a.getTextureHeight(a.coinR[0])/2,
					a.getTextureWidth(a.coinR[0])/2, a.getTextureHeight(a.coinR[0])/2, a.getTextureWidth(a.coinR[0]),
					a.getTextureHeight(a.coinR[0]), size, size, 0);
			b.setColor(1, 1, 1, 1);
		}
	}
}
