/*
 * Frog enemy that walks between the ends of its map rectangle, jumps at each end and turns around
 * in the middle of that jump, all driven by Spine animations. Animation events feed back into the
 * game state: a "flip" event reverses direction, and a "dead" event starts a fade after which the
 * frog deactivates. Walking speed ramps up after each jump. Hitting the frog stops it, plays the
 * dead animation and scores 100 points; being destroyed also scores 100.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.talnetia.sonicadvance.blueprints.HorizontalEnemy;
import com.talnetia.sonicadvance.screens.Game;

public class Frog extends HorizontalEnemy {

	float WIDTH = 40, HEIGHT = 40;
	/**
	 * alpha fades toward targetAlpha, which only the "dead" event lowers to 0.
	 */
	float targetAlpha, alpha;
	/**
	 * Acceleration factor from 0 to 1 that scales walking speed after each stop.
	 */
	float acc;
	
	Skeleton skel;
	AnimationState state;
	Bone rootBone;
	
	public Frog(Game game, MapObject object) {
		super(game, object);
	
		// Set corners and XY based on box
		Rectangle r = ((RectangleMapObject)object).getRectangle();		
		startPoint = r.x;
		endPoint = r.x + r.width - WIDTH;
		boundingBox.set(r.x, r.y, WIDTH, HEIGHT);
				
		// Set speed based on properties
		speed = Float.parseFloat(
				object.getProperties().get("speed", String.class)) + MathUtils.random(5f) + (game.level * 2);
		// Speed is the "speed" property plus a random 0–5 plus two per level, capped at 200.
		if (speed > 200) speed = 200;

		targetAlpha = 1;
		alpha = 1;
		
		skel = new Skeleton(a.frogData);
		if (game.levelType == Game.DESERT) {
			skel.setSkin("1");
		} else if (game.levelType == Game.GRASS) {
			skel.setSkin("0");
		} else if (game.levelType == Game.DUNGEON) {
			skel.setSkin("2");
		} else if (game.levelType == Game.ICE) {
			skel.setSkin("3");
		}
		
		skel.setSlotsToSetupPose();
		skel.setX(boundingBox.x + boundingBox.width / 2);
		skel.setY(boundingBox.y);
		skel.findBone("root").setScaleX(0.8f);
		skel.findBone("root").setScaleY(0.8f);

		AnimationStateData animData = new AnimationStateData(a.frogData);
		// 0.1 s crossfades keep walking, jumping and dying from snapping between poses.
		animData.setMix("walking", "dead", 0.1f);
		animData.setMix("jump", "dead", 0.1f);
		animData.setMix("walking", "jump", 0.1f);
		
		state = new AnimationState(animData);
		state.setAnimation(0, "walking", true);
		
		// The listener's event callback is how the animation data turns the frog and starts its
		// fade.
		state.addListener(new StateListener());
		
		rootBone = skel.findBone("root");
	
		solid = true;
	}

	@Override
	public void hit() {
		// Clearing solid also makes moveHorizontal return early, so the frog stays put while
		// dying.
		solid = false;
		
		speed = 0;
		
		g.playSound(a.frogHitS, 1f);
		state.clearTracks();
		state.setAnimation(0, "dead", false);
		
		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 100);
	}

	boolean anim(String name) {
		// Checks the animation on track 0; an empty track counts as no match.
		return (state.getCurrent(0) != null) ? state.getCurrent(0).getAnimation().getName().equals(name) : false;
	}
	
	public void moveHorizontal() {		
		// Don't move anywhere in air, dying or playing hit animation
		if (anim("jump") == true || solid == false) return;
		
		// Increase speed acc
		if (acc < 1) {
			// Ramps to full speed over 0.5 s: at speed 120 and 60 updates a second the first step
			// after a stop moves about 0.07 units and full speed is 2 units.
			acc += delta * 2;
			if (acc > 1) acc = 1;
		}
		actualSpeed = (moveRight ? 1 : -1) * (delta * speed) * acc;	
		
		if (moveRight) {
			boundingBox.x += actualSpeed;
			
			if (boundingBox.x >= endPoint && anim("jump") == false) {
				// Clamping to the end and resetting acc stops overshoot; the jump plays once and
				// walking is queued behind it, while the turn itself comes from the "flip" event.
				boundingBox.x = endPoint;
				acc = 0;
				state.setAnimation(0, "jump", false);
				state.addAnimation(0, "walking", true, 0);				
			}
		} else {
			boundingBox.x += actualSpeed;
			
			if (boundingBox.x <= startPoint && anim("jump") == false) {
				boundingBox.x = startPoint;
				acc = 0;
				state.setAnimation(0, "jump", false);
				state.addAnimation(0, "walking", true, 0);				
			}
		}
	}
	
	public void update(float delta) {		
		super.update(delta);
		
		if (anim("walking") == true) {
			// Walking time scales with distance moved, so stride matches speed; other animations
			// play in real time.
			state.update(Math.abs(actualSpeed) * delta * 0.5f);
		} else {
			state.update(delta);
		}
		
		if (!flying) {
			moveHorizontal();
			
			// Fades at 1 per second once the "dead" event has set targetAlpha to 0, then
			// deactivates.
			if (alpha > targetAlpha) {
				alpha -= delta;
				if (alpha < 0) {
					alpha = 0;
					active = false;
				}
			}
		}
	}
	
	public void destroyed(float force, float sourceX) {
		super.destroyed(force, sourceX);

		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 100);
		g.playSound(a.frog_deathS, 1f);
	}
	
	public void draw() {
		// Skeleton colour alpha carries the death fade into rendering.
		skel.getColor().a = alpha;
		skel.setFlipX(!moveRight);
		
		// Only a nonzero rotation is applied to the root bone.
		if (rotation != 0 && rootBone != null) rootBone.setRotation(rotation);
		skel.setY(boundingBox.y);
		skel.setX(boundingBox.x + boundingBox.width / 2);			
		
		state.apply(skel);
		skel.updateWorldTransform();
		
		g.m.renderer.draw(b, skel);
	}
	
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}

	class StateListener extends AnimationState.AnimationStateAdapter {

		@Override
		public void complete(TrackEntry entry) {
			
		}

		@Override
		public void event(TrackEntry entry, Event event) {
			String eventName = event.getData().getName();
			// Event names come from the frog animation data; other events are ignored.
			if (eventName.equals("dead")) {
				targetAlpha = 0;
			} else if (eventName.equals("flip")) {
				moveRight = !moveRight;				
			}
		}

		@Override
		public void start(TrackEntry entry) {
			
		}

		@Override
		public void end(TrackEntry entry) {
			
		}
		
	};
}
