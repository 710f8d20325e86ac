/*
 * Projectile fired along a fixed angle. It fades out after travelling 400 units, kills the player
 * on contact, or, if struck during invincibility, is knocked away spinning. update first
 * deactivates it once its circle leaves the camera view by more than the texture size. It then
 * either advances the knockback flight or moves the projectile, checks contact, measures distance
 * and fades it. The circle serves as both the hit area and the draw position.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.screens.Game;

public class ArcherBow extends DynamicObject {

	static final int RIGHT = 0, UP = 1, LEFT = 2;
	
	int direction;
	boolean flying;
	float flightVelY;
	float flightVelX;
	float delta;
	Circle boundingCircle = new Circle();
	float speed;
	boolean fadeOut;
	float rotation;
	float rotationSpd;
	float angle;
	int color;
	float alpha;
	float origX;
	float origY;
	
	public ArcherBow(Game game, float posX, float posY, float speed, float rotation, float rotationSpd, float angle, int color) {
		super(game);
		
		this.speed = speed;
		this.rotation = rotation;
		this.rotationSpd = rotationSpd;
		this.angle = angle;
		this.color = color;
		alpha = 1;
		
		// The start point is offset 20 units from the given position along the firing angle; for
		// example, angle 90 puts it 20 units above posY.
		origX = MathUtils.cosDeg(angle) * 20 + posX;
		origY = MathUtils.sinDeg(angle) * 20 + posY;
		
		boundingCircle.set(origX, origY, assets.getTextureWidth(assets.bullet) / 6);
	}

	@Override
	public void update(float delta) {
		this.delta = delta;
		
		if(flying) {
			// While flying, the angle spins. This changes only the drawn rotation, since
			// updateFlight moves by fixed velocities.
			this.angle += rotationSpd * delta;
		}
		
		checkOutOfBounds();
		
		if(flying) {
			updateFlight();
		} else {
			move();
			
			checkPlayerCollision();
			
			checkDistanceTraveled();
			updateAlpha();
		}
		
	}

	void updateFlight() {
		boundingCircle.x += delta * flightVelX;
		boundingCircle.y += delta * flightVelY;
	}

	private void updateAlpha() {
		if(fadeOut) {
			// Alpha drops by 5 per second, so a fade from 1 takes 0.2 seconds before the bullet
			// deactivates.
			alpha -= delta * 5;
			if(alpha < 0) {
				alpha = 0;
				active = false;
			}
		}
	}

	private void checkDistanceTraveled() {
		// Distance is measured from the offset start point, not from the position passed in.
		if(distance(boundingCircle.x, boundingCircle.y, origX, origY) > 400) {
			fadeOut = true;
		}
	}

	float distance(float x0, float y0, float x1, float y1) {
		return (float)Math.sqrt((x0-x1)*(x0-x1) + (y0-y1)*(y0-y1));
	}
	
	private void checkOutOfBounds() {
		float camX = game.camHandler.getCam().position.x;
		float camY = game.camHandler.getCam().position.y;
		float camW = game.camHandler.getCam().viewportWidth;
		float camH = game.camHandler.getCam().viewportHeight;
		float objectW = assets.getTextureWidth(assets.bullet);
		float objectH = assets.getTextureHeight(assets.bullet);
		
		if(boundingCircle.x < camX - camW / 2 - objectW
		|| boundingCircle.x > camW / 2 + camX + objectW
		|| boundingCircle.y > camH / 2 + camY + objectH
		|| boundingCircle.y < camY - camH / 2 - objectH) {
			
			active = false;
		}
	}
	
	void move() {
		boundingCircle.x += MathUtils.cosDeg(angle) * speed * delta;
		boundingCircle.y += MathUtils.sinDeg(angle) * speed * delta;
	}
	
	protected void checkPlayerCollision() {
		// Once fading, the bullet no longer harms the player and can no longer be knocked away.
		if(!fadeOut && Intersector.overlaps(boundingCircle, game.player.boundingBox)) {
			if(game.player.powerUpInvinsibleT > 0)
				destroyed(1, game.player.skel.getX());
			else
				game.player.died(false);
		}
	}
	
	public void destroyed(float force, float sourceX) {
		flightVelY = (MathUtils.random(200) + 600) * force;
		// Unlike the enemies, the direction compares the circle centre directly with sourceX. No
		// spin is set here, so the flight keeps the constructor's rotationSpd.
		flightVelX = (boundingCircle.x > sourceX ? 1 : -1) * (MathUtils.random(200) + 800) * force;
		
		flying = true;
	}
	
	@Override
	public void draw() {
		batch.setColor(1, 1, 1, alpha);
		batch.draw(assets.bullet, 
				boundingCircle.x - assets.getTextureWidth(assets.bullet) / 2,
				boundingCircle.y - assets.getTextureHeight(assets.bullet) / 2,
				assets.getTextureWidth(assets.bullet)/2,
				assets.getTextureHeight(assets.bullet)/2,
				assets.getTextureWidth(assets.bullet), 
				assets.getTextureHeight(assets.bullet), 
				1, 
				1, 
				angle
				);
		// The tint is reset after drawing so that later batch draws are not faded.
		batch.setColor(1, 1, 1, 1);
	}

	@Override
	public void drawDebug() {
		debug.circle(boundingCircle.x, boundingCircle.y, boundingCircle.radius);
	}

}
