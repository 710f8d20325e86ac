/*
 * Bouncing enemy: moveGravity drops it and relaunches it at jumpSpeed each time it reaches
 * startPoint. Once destroyed, it flies off spinning until it leaves the camera view plus a
 * 200-unit margin. update only stores delta and advances the flight, so moveGravity and
 * checkPlayerCollision are left to callers. Those calls rely on update having set delta first.
 */
package com.talnetia.sonicadvance.blueprints;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.talnetia.sonicadvance.screens.Game;

public class VerticalEnemy extends DynamicObject {

	public float flightVelY;
	public float velocityY;
	public Rectangle boundingBox = new Rectangle();
	public boolean moveUp;
	public boolean flying;
	public float endPoint;
	public float startPoint;
	public int actualSpeed;
	public float speed;
	public boolean shell;
	public float flightVelX;

	public boolean collidable = true;
	public boolean affectedByGravity;
	public float rotation;
	public float rotationSpd;
	public float delta;
	public float jumpSpeed;
	public int frame;
	public float frameT;
	String type;
	
	public VerticalEnemy(Game game, MapObject object) {
		super(game);
	}
	
	protected void moveGravity() {
		// Gravity here is 120 units per second squared, and the position step is multiplied by 4.
		// The bounce therefore runs on a different scale from the 900 used for flight.
		velocityY -= delta * 4 * 30;
		boundingBox.y += velocityY * delta * 4;
		
		// Landing at or below startPoint snaps y back and resets velocity to jumpSpeed, which
		// makes the bounce repeat.
		if(boundingBox.y <= startPoint) {
			boundingBox.y = startPoint;
			velocityY = jumpSpeed;
		}
	}
	
	public void update(float delta) {
		
		this.delta = delta;
		
		if(flying) {
			updateFlight();
			
			checkOutOfBounds();
		}
		
	}
	
	void updateFlight() {
		flightVelY -= delta * 60 * 15;
		
		boundingBox.x += delta * flightVelX;
		boundingBox.y += delta * flightVelY;
		
		rotation += delta * rotationSpd;
	}
	
	public void draw() {
		
	}
	
	public void drawDebug() {
		
	}
	
	public void destroyed(float force, float sourceX) {
		flightVelY = (MathUtils.random(200) + 600) * force;
		flightVelX = (boundingBox.x + boundingBox.width/2 > sourceX ? 1 : -1) * (MathUtils.random(200) + 800) * force;
		drawOrder = 0;
		rotationSpd = (MathUtils.random(-100, 100) + 600) * force;
		flying = true;
	}
	
	private void checkOutOfBounds() {
		if(boundingBox.x < game.camHandler.getCam().position.x - game.camHandler.getCam().viewportWidth / 2 - 200
		|| boundingBox.x > game.camHandler.getCam().position.x + game.camHandler.getCam().viewportWidth / 2 + 200
		|| boundingBox.y > game.camHandler.getCam().position.y + game.camHandler.getCam().viewportHeight / 2 + 200
		|| boundingBox.y < game.camHandler.getCam().position.y - game.camHandler.getCam().viewportHeight / 2 - 200) {
			
			active = false;
		}
	}
	
	protected void checkPlayerCollision() {
		// While the player is invincible the enemy is knocked away from the player's skeleton x;
		// otherwise the player dies.
		if(Intersector.overlaps(boundingBox, game.player.boundingBox)) {
			if(game.player.powerUpInvinsibleT > 0)
				destroyed(1, game.player.skel.getX());
			else
				game.player.died(false);
		}
	}

}
