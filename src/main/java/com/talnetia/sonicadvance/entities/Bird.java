/*
 * Bird enemy that patrols back and forth along the width of its map rectangle, drawn as a Spine
 * skeleton whose flapping animation runs faster the faster the bird moves. The constructor fixes
 * the patrol range, the randomised speed and the skin for the level type. Each update advances the
 * animation and, while not flying, calls the inherited velocity and horizontal-move steps. A
 * destroyed bird awards 50 points and plays the death sound.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.talnetia.sonicadvance.blueprints.HorizontalEnemy;
import com.talnetia.sonicadvance.screens.Game;

public class Bird extends HorizontalEnemy {

	/**
	 * Box size in world units; WIDTH also trims the patrol end so the box's right edge stays
	 * inside the map rectangle.
	 */
	float WIDTH = 50, HEIGHT = 40;
	private Skeleton skel;
	private AnimationState state;
	String type;
	
	public Bird(Game game, MapObject object) {
		super(game, object);
		
		// Set XY based on box
		Rectangle r = ((RectangleMapObject)object).getRectangle();		
		startPoint = r.x;
		// Example: a rectangle at x 100 with width 300 gives a patrol range of 100 to 350.
		endPoint = r.x + r.width - WIDTH;
		
		boundingBox.set(r.x, r.y, WIDTH, HEIGHT);
		
		// Speed is the map's "speed" property plus a random 0–5 plus two per level, e.g. 100 at
		// level 10 gives 120–125; a missing property makes Float.parseFloat throw.
		speed = Float.parseFloat(
				object.getProperties().get("speed", String.class)) + MathUtils.random(5f) + (game.level * 2);
		// Cap so high levels cannot push the bird past 220.
		if (speed > 220) speed = 220;
		
		skel = new Skeleton(a.birdData);
		// Any other level type calls no setSkin, so the skeleton keeps its default skin.
		if (game.levelType == Game.GRASS) {
			skel.setSkin("0");
		} else if (game.levelType == Game.DESERT) {
			skel.setSkin("1");
		} else if (game.levelType == Game.DUNGEON) {
			skel.setSkin("2");
		} else if (game.levelType == Game.ICE) {
			skel.setSkin("3");
		}
		
		skel.setSlotsToSetupPose();
		skel.setX(boundingBox.x + boundingBox.width / 2);
		skel.setY(boundingBox.y - boundingBox.height / 2);
		
		state = new AnimationState(new AnimationStateData(a.birdData));
		state.setAnimation(0, "flapping", true);

		solid = true;
	}

	@Override
	public void hit() {
	}
	
	public void update(float delta) {		
		super.update(delta);
				
		// Animation time scales with speed: at speed 150 the flap plays at 1.5 times real time.
		state.update(Math.abs(speed) * delta * 0.01f);
		
		if (!flying) {			
			updateVelocity();
	
			moveHorizontal();
		}
	}

	public void destroyed(float force, float sourceX) {
		super.destroyed(force, sourceX);

		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 50);
		g.playSound(a.deathS, 1f);
	}
	
	public void updateDeathAnimation() {
		// Falls under gravity of 900 units per second squared, i.e. velocityY drops by 15 per
		// update at 60 updates a second, until it is below y -200 and deactivated.
		velocityY -= delta * 60 * 15;
		boundingBox.y += velocityY * delta;
		if (boundingBox.y < -200) {
			active = false;					
		}
	}
	
	public void draw() {
		skel.setFlipX(!moveRight);
		// Position is reset from the box every frame, so the constructor's skeleton placement only
		// matters before the first draw.
		skel.setY(boundingBox.y);
		skel.setX(boundingBox.x + boundingBox.width / 2);			
		
		// Only a positive rotation is pushed to the root bone.
		if (rotation > 0) skel.findBone("root").setRotation(rotation);

		state.apply(skel);
		skel.updateWorldTransform();			
		g.m.renderer.draw(b, skel);
	}
	
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
}
