/*
 * An enemy that rises out of a tile, waits, and sinks back on a repeating timer. It also checks
 * for player contact while it is not flying. Move steps a phase cycle on each update: wait, rise
 * to endPoint, hold, sink to startPoint, then wait again. Spine events from the animations switch
 * to the idle and down loops through the listener.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.talnetia.sonicadvance.blueprints.VerticalEnemy;
import com.talnetia.sonicadvance.screens.Game;

public class Venus extends VerticalEnemy{

	int level;
	
	float cooldown, cooldownT;
	float timeUp, flipT;
	
	float WIDTH = 40, HEIGHT = 120;
	boolean moving;
	//skeleton
	Skeleton skel;
	AnimationState state;
	
	public Venus(Game g, MapObject object) {
		super(g, object);
		Rectangle r = ((RectangleMapObject)object).getRectangle();
		skel = new Skeleton(a.venusData);
		skel.findBone("root").setScaleX(0.9f);
		skel.findBone("root").setScaleY(0.9f);
		if (g.levelType==Game.GRASS) skel.setSkin("0"); else
			if (g.levelType==Game.DESERT) skel.setSkin("2"); else
				if (g.levelType==Game.DUNGEON) skel.setSkin("3"); else
					if (g.levelType==Game.ICE) skel.setSkin("1"); 
		skel.setSlotsToSetupPose();
		state = new AnimationState(new AnimationStateData(a.venusData));
		state.setAnimation(0, "down", true);
		state.addListener(new AnimationListener());
		skel.setX(r.x + g.mapLayer.getTileWidth() / 2);
		skel.setY(r.y);
		// The box is centred on the tile and starts below it. With a tile height of 32, its bottom
		// sits 88 + 5 = 93 below the tile's y.
		boundingBox.set(r.x + g.mapLayer.getTileWidth() / 2 - WIDTH / 2, r.y - (HEIGHT - g.mapLayer.getTileHeight()) - 5, WIDTH, HEIGHT);
		speed = 60;
		// The map cooldown is randomised by up to one second each way, so neighbours fall out of
		// step.
		cooldown =  Float.parseFloat(object.getProperties().get("cooldown", String.class)) + MathUtils.random(-1f,1f);
		timeUp = Float.parseFloat(object.getProperties().get("timeUp", String.class));
		startPoint = boundingBox.y;
		// endPoint is "travelDst" above the start, so a positive value means an upward travel.
		endPoint = Float.parseFloat(object.getProperties().get("travelDst", String.class)) + boundingBox.y;
		moveUp = true;
		cooldownT = cooldown;
		drawOrder = -1;
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		
		if(!flying)
		{
			// The step is rounded up with ceil. At speed 60 and delta 1/60 it moves exactly 1 unit
			// per frame, and any positive delta moves at least 1.
			actualSpeed = (moveUp ? 1 : -1) * MathUtils.ceil(speed * delta);
			state.update(delta);
			move();
			checkPlayerCollision();
		}
	}
	
	@Override
	public void destroyed(float force, float sourceX) 
	{
		super.destroyed(force, sourceX);
		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 50);
		g.playSound(a.venus_deathS, 1);
	}
	
	void move(){
		// While the wait counts down, moving stays false. This lets the next rise or sink start
		// its animation exactly once.
		if (cooldownT>=0) {
			cooldownT-=delta;
			moving=false;
		} else
		if (moveUp){
			boundingBox.y+=actualSpeed;
			if (!moving) {
				state.setAnimation(0, "raise", false);
				moving = true;
			}
			if (boundingBox.y>=endPoint) {
				boundingBox.y=endPoint;
				// At the top it holds for timeUp plus 5 seconds before sinking.
				cooldownT=timeUp+5;
				moveUp=false;
			}
		}else{
			boundingBox.y+=actualSpeed;
			if (!moving) {
				state.setAnimation(0, "set", false);
				moving = true;
			}
			if (boundingBox.y<=startPoint) {
				boundingBox.y=startPoint;
				// At the bottom it waits cooldown plus 2 seconds before rising again.
				cooldownT=cooldown+2;
				moveUp=true;
			}
		}
		
	}
	

	@Override
	public void draw() {
		if (rotation>0) skel.findBone("root").setRotation(rotation);
		skel.setX(boundingBox.x + WIDTH / 2);
		// The skeleton is drawn 10 units below the box bottom, centred on WIDTH.
		skel.setY(boundingBox.y - 10);
		state.apply(skel);
		skel.updateWorldTransform();
		g.m.renderer.draw(b, skel);
	}

	@Override
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
		
	}
	
	class AnimationListener extends AnimationState.AnimationStateAdapter
	{
		
		
		@Override
		public void start(TrackEntry entry) {
		}
		
		@Override
		public void event(TrackEntry entry, Event event) {
			// Events named in the Spine data replace track 0. "idle" loops, while "down" plays
			// once and holds.
			if (event.getData().getName().equals("idle")) state.setAnimation(0, "idle", true);
			if (event.getData().getName().equals("down")) state.setAnimation(0, "down", false);
			
		}
		@Override
		public void complete(TrackEntry entry) {
			
		}
		@Override
		public void end(TrackEntry entry) {
		}

	
		
	}
}
