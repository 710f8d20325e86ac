/*
 * Patrol enemy that paces along x between startPoint and endPoint and, once destroyed, tumbles off
 * under gravity until it leaves the camera view. update stores delta for the helpers, then either
 * advances the flight or recomputes actualSpeed and tests player contact. moveHorizontal applies
 * actualSpeed as a separate step, so calling it after update uses the current frame's speed.
 * updateVelocity offers an eased speed in place of update's fixed one.
 */
package com.talnetia.sonicadvance.blueprints;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.talnetia.sonicadvance.screens.Game;

public class HorizontalEnemy extends DynamicObject {

	public float flightVelY;
	public float velocityY;
	public Rectangle boundingBox = new Rectangle();
	public boolean moveRight;
	public boolean flying;
	public float flightVelX;
	public float startPoint;
	public float endPoint;
	public float actualSpeed;
	public float speed;
	public boolean shell;
	public float rotation;
	public float rotationSpd;
	public float delta;
	public int frame;
	public float frameT;
	
	public boolean moveUp;
	public boolean solid;
	String type;
	
	public HorizontalEnemy(Game game, MapObject object) {
		super(game);
	}
	
	public void update(float delta) {
		
		this.delta = delta;
		
		if(flying) {
			updateFlight();
			
			checkOutOfBounds();
		} else {
			actualSpeed = (moveRight ? 1 : -1) * (speed * delta);
			
			checkPlayerHorizontalCollision();
		}
		
	}
		
	public void updateDeathAnimation() {
		// Gravity is 900 units per second squared (60*15), scaled by the delta that update stored.
		// Once the box drops below y = -200 the object is deactivated.
		velocityY -= delta * 60 * 15;
		
		boundingBox.y += velocityY * delta;

		if(boundingBox.y < -200) {
			active = false;
		}
	}
	
	public void updateVelocity() {
		float easing = 1;
		float easingDivider = 35;
		float endPointDst = dst(endPoint);
		float startPointDst = dst(startPoint);
		// Within 35 units of either end the speed scales with the distance left, with a floor of
		// 40%. For example, 14 units from endPoint gives 14/35 = 0.4, and 7 units gives 0.2, which
		// is raised to 0.4. The endPoint check wins when both ends are near.
		if(endPointDst < easingDivider) {
			easing = Math.max(0.4f, endPointDst / easingDivider);
		} else if(startPointDst < easingDivider) {
			easing = Math.max(0.4f, startPointDst / easingDivider);
		}
		
		actualSpeed = (moveRight ? 1 : -1) * (delta * speed) * easing;
	}
	
	void updateFlight() {
		flightVelY -= delta * 60 * 15;
		
		boundingBox.x += delta * flightVelX;
		boundingBox.y += delta * flightVelY;
		
		drawOrder = 0;
		rotation += delta * rotationSpd;
	}
	
	public void draw() {
		
	}
	
	public void drawDebug() {
		
	}
	
	public float dst(float targetPoint) {
		return Math.abs(boundingBox.x - targetPoint);
	}
	
	public void hit(){}
	
	public void moveHorizontal() {
		if(!flying) {
			if(moveRight) {
				boundingBox.x += actualSpeed;
				
				// An overshoot clamps x to the end and flips direction, so x stays within
				// [startPoint, endPoint] if it started there.
				if(boundingBox.x >= endPoint) {
					boundingBox.x = endPoint;
					moveRight = false;
				}
			} else {
				boundingBox.x += actualSpeed;
				
				if(boundingBox.x <= startPoint) {
					boundingBox.x = startPoint;
					moveRight = true;
				}
			}
		}
	}
	
	public void destroyed(float force, float sourceX) {
		flightVelY = (MathUtils.random(200) + 600) * force;
		// The enemy is knocked away from the hit's source. If the box centre is right of sourceX
		// it flies right at 800 to 1000 units per second times force, otherwise it flies left.
		// Clearing solid stops further player contact checks.
		flightVelX = (boundingBox.x + boundingBox.width/2 > sourceX ? 1 : -1) * (MathUtils.random(200) + 800) * force;
		rotationSpd = (MathUtils.random(-100, 100) + 600) * force;
		solid = false;
		flying = true;
		drawOrder = 0;
	}
	
	private void checkOutOfBounds() {
		if(boundingBox.x < game.camHandler.getCam().position.x - game.camHandler.getCam().viewportWidth / 2 - 200
		|| boundingBox.x > game.camHandler.getCam().position.x + game.camHandler.getCam().viewportWidth / 2 + 200
		|| boundingBox.y > game.camHandler.getCam().position.y + game.camHandler.getCam().viewportHeight / 2 + 200
		|| boundingBox.y < game.camHandler.getCam().position.y - game.camHandler.getCam().viewportHeight / 2 - 200) {
			
			active = false;
		}
	}
	
	public void checkPlayerHorizontalCollision() {
		if(Intersector.overlaps(boundingBox, game.player.boundingBox) && solid) {
			if(game.player.powerUpInvinsibleT > 0)
				destroyed(1, game.player.skel.getX());
			else
				game.player.died(false);
		}
	}

}
