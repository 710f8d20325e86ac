/*
 * An enemy that moves up or down and, while not flying, fills a shot meter until it starts a Spine
 * "aim" animation. The "fire" event from that animation spawns an ArcherBow projectile, and the
 * "idle" event returns the skeleton to its looping idle. Each update measures the angle to the
 * player and turns the arms, torso and head toward it. Whether or not a projectile spawns,
 * shootFireball resets the meter and restarts the cooldown. draw moves the skeleton to the
 * bounding box and renders it.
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
import com.talnetia.sonicadvance.blueprints.VerticalEnemy;
import com.talnetia.sonicadvance.screens.Game;

public class Archer extends VerticalEnemy {

	static final int RIGHT = 0, UP = 1, LEFT = 2;
	
	float cooldown;
	float fireballAcc;
	float cooldownT;
	float fireballRot;
	boolean right;
	boolean aim;
	float fireballAngle;
	boolean fireAnimationStarted;
	int color;
	
	Skeleton skel;
	AnimationStateData animData;
	AnimationState state;
	Bone head; 
	Bone handL;
	Bone handR; 
	Bone torso;
	
	float WIDTH = 35;
	float HEIGHT = 48;
	
	public Archer(Game game, MapObject object) {
		super(game, object);
		
		Rectangle r = ((RectangleMapObject)object).getRectangle();
		// Centers the 35-wide box on the map tile: x + tileWidth/2 - 17.5, with the feet at the
		// object's y.
		boundingBox.set(r.x + game.mapLayer.getTileWidth()/2f - WIDTH/2, r.y, WIDTH, HEIGHT);
		
		// Speed rises by 3 per level from 220 and is capped at 300, so level 26 gives 298 and
		// level 27 (301) becomes 300.
		speed = game.level * 3 + 220;
		if(speed > 300) speed = 300;
		// An angle of -1 means aim at the player when firing (see shootFireball). A missing
		// property makes parseFloat throw.
		fireballAngle = Float.parseFloat(object.getProperties().get("angle", String.class));
		// Base cooldown plus a random -0.2..0.4, minus 0.1 per level, floored at 1.2. For example,
		// base 2 at level 10 with no jitter gives 1.0, which becomes 1.2.
		cooldown = Float.parseFloat(object.getProperties().get("cooldown", String.class)) + MathUtils.random(-0.2f, 0.4f) - game.level * 0.1f;
		if(cooldown < 1.2f) cooldown = 1.2f;
		
		// The value picks the skin named "0".."3". Any other level type keeps the default 0.
		if(game.levelType == Game.DESERT) {
			color = 1;
		} else if(game.levelType == Game.GRASS) {
			color = 0;
		} else if(game.levelType == Game.DUNGEON) {
			color = 2;
		} else if(game.levelType == Game.ICE) {
			color = 3;
		}
		
		skel = new Skeleton(assets.archerData);
		skel.setSkin(Integer.toString(color));
		skel.setSlotsToSetupPose();
		skel.findBone("root").setScaleX(0.8f);
		skel.findBone("root").setScaleY(0.8f);
		
		skel.setX(boundingBox.x + WIDTH/2);
		skel.setY(boundingBox.y);
		
		animData = new AnimationStateData(assets.archerData);
		animData.setMix("aim", "idle", 0.1f);
		animData.setMix("idle", "aim", 0.1f);
		
		state = new AnimationState(animData);
		state.setAnimation(0, "idle", true);
		state.addListener(new ArcherAnimationListener());
		
		head = skel.findBone("head");
		handL = skel.findBone("handL");
		handR = skel.findBone("handR");
		torso = skel.findBone("torso");
	}
	
	@Override
	public void update(float delta) {
		super.update(delta);
		this.delta = delta;
		
		state.update(delta);
		
		if(!flying) {
			// ceil keeps the step at least one unit whenever speed * delta is positive.
			actualSpeed = (moveUp ? 1 : -1) * MathUtils.ceil(speed * delta);
			
			if(cooldownT > 0) {
				cooldownT -= delta;
			}
			
			// Charge rate is 650 per second times 1 + 0.07 per level, capped at 2.5. At level 0,
			// the 1300 threshold takes 2 s; at level 10 (x1.7), it takes about 1.18 s.
			if(cooldownT <= 0) {
				float multi = 1 + game.level * 0.07f;
				if(multi > 2.5f) multi = 2.5f;
				fireballAcc += 650 * delta * multi;
			}
			
			// The flag stops the aim animation from restarting every frame. fireballAcc keeps
			// growing until the shot and is passed to the projectile.
			if(fireballAcc > 1300 && !fireAnimationStarted) {
				fireAnimationStarted = true;
				
				aim = true;
				
				state.setAnimation(0, "aim", false);
			}
			
			checkPlayerCollision();
		}

		float angle = (float)Math.atan2(game.player.boundingBox.y - boundingBox.y + 20, game.player.boundingBox.x - boundingBox.x + boundingBox.width/2);
		angle *= MathUtils.radiansToDegrees;

		// Mirror the aim angle when the player is on the other side
		if(angle > 90) {
			// For example, 135 becomes 45 and -135 becomes -45, so the angle stays within -90..90
			// and the skeleton is flipped instead.
			angle = 90 - (angle  - 90);
			right = true;
		} else if(angle < -90) {
			angle = -90 - (angle  + 90);
			right = true;
		} else {
			right = false;
		}
		
		
		if(aim) {
			// Rotations are added to the current bone values, with the right hand, head and torso
			// taking smaller shares of the angle.
			handL.setRotation(handL.getRotation() + angle);
			handR.setRotation(handR.getRotation() + 0.9f * angle);
			
			// Stored so the projectile starts with the arm's aim.
			fireballRot = angle;
		}
		torso.setRotation(torso.getRotation() + 0.1f * angle);
		head.setRotation(head.getRotation() + 0.5f * angle);
		
		// Bone changes only reach rendering after the world transform is recomputed.
		skel.updateWorldTransform();
	}
	
	class ArcherAnimationListener extends AnimationState.AnimationStateAdapter {
		@Override
		public void event(TrackEntry entry, Event event) {
			if(event.getData().getName().equals("fire")) {
				// aim is cleared by the idle event and by destroyed, so a late fire event spawns
				// nothing.
				if(aim == false) return;
				
				shootFireball();
			}
			if(event.getData().getName().equals("idle")) {
				state.setAnimation(0, "idle", true);
				aim = false;
			}
		}
		@Override
		public void complete(TrackEntry entry) {}

		@Override
		public void start(TrackEntry entry) {}

		@Override
		public void end(TrackEntry entry) {}
	}
	
	void shootFireball() {
		// If the archer's center lies outside the camera view widened by one bullet size, no
		// projectile spawns, but the meter and cooldown still reset.
		if(boundingBox.x + WIDTH/2 < game.camHandler.getCam().position.x - game.camHandler.getCam().viewportWidth / 2 - assets.getTextureWidth(assets.bullet)
		|| boundingBox.x + WIDTH/2 > game.camHandler.getCam().position.x + game.camHandler.getCam().viewportWidth / 2 + assets.getTextureWidth(assets.bullet)
		|| boundingBox.y + 20 + assets.getTextureHeight(assets.bullet)/2 > game.camHandler.getCam().position.y + game.camHandler.getCam().viewportHeight / 2 + assets.getTextureHeight(assets.bullet)
		|| boundingBox.y + 20 + assets.getTextureHeight(assets.bullet)/2 < game.camHandler.getCam().position.y - game.camHandler.getCam().viewportHeight / 2 - assets.getTextureHeight(assets.bullet)) {
			fireballAcc = 0;
			
			fireAnimationStarted = false;
			cooldownT = cooldown;
			
			return;
		}
		
		if(fireballAngle == -1) {
			// Adding 180 reverses the atan2 of (archer - player) so the angle points toward the
			// player. A player directly to the right gives 180 + 180 = 360, which is the same as
			// 0.
			game.objects.add(new ArcherBow(game, boundingBox.x + WIDTH/2, boundingBox.y + 15 + assets.getTextureHeight(assets.bullet) / 2, speed, fireballRot, fireballAcc, 180 + MathUtils.radiansToDegrees * MathUtils.atan2(boundingBox.y + 15 + assets.getTextureHeight(assets.bullet) / 2 - game.player.skel.getY(), boundingBox.x + WIDTH/2 - game.player.skel.getX()), color));
		} else {
			game.objects.add(new ArcherBow(game, boundingBox.x + WIDTH/2, boundingBox.y + 15 + assets.getTextureHeight(assets.bullet) / 2, speed, fireballRot, fireballAcc, fireballAngle, color));
		}
		game.playSound(assets.fireballS, 0.4f);
		
		fireballAcc = 0;
		
		cooldownT = cooldown;
		fireAnimationStarted = false;
	}
	
	@Override
	public void destroyed(float force, float sourceX) {
		super.destroyed(force, sourceX);
		

		game.addScore(boundingBox.x + boundingBox.width/2, boundingBox.y + boundingBox.height/2, 50);
		game.playSound(assets.archer_deathS, 1);
		aim = false;
	}
	
	@Override
	public void draw() {
		skel.setFlipX(right);
		// Only a positive rotation is written to the root bone.
		if(rotation > 0) {
			skel.findBone("root").setRotation(rotation);
		}
		
		if(cooldownT <= 1 && !flying) {
			if(cooldownT > 0)
				batch.setColor(1, 1, 1, 1 - cooldownT);
			
			batch.setColor(1, 1, 1, 1);
		}
			
		// Keeps the skeleton's origin at the bottom center of the box as it moves.
		skel.setX(boundingBox.x + WIDTH/2);
		skel.setY(boundingBox.y);

		// Applies the current animation pose before rendering.
		state.apply(skel);
		
		game.m.renderer.draw(batch, skel);
	}
	
	@Override
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}

}
