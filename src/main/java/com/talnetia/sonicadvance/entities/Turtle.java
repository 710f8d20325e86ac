/*
 * A ground enemy that patrols between two x positions, using movement inherited from
 * HorizontalEnemy and a Spine skeleton for its look. The first hit turns it into a stationary
 * shell. A second hit makes it non-solid and knocks it upward, after which update runs a fall
 * until it drops off-screen.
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

public class Turtle extends HorizontalEnemy
{

	float WIDTH = 50, HEIGHT = 45;
	Skeleton skel;
	AnimationState state;
	public Turtle(Game g, MapObject object) 
	{
		super(g, object);
		Rectangle r = ((RectangleMapObject)object).getRectangle();
		//customize skeleton
		skel = new Skeleton(a.turtleData);
		
		// The skin is picked by level type. If no listed type matches, no skin is set.
		if (g.levelType==Game.DESERT) skel.setSkin("1");
		else 	if (g.levelType==Game.GRASS) skel.setSkin("0");
				else 	if (g.levelType==Game.ICE) skel.setSkin("3");
						else 	if (g.levelType==Game.DUNGEON) skel.setSkin("2");
		skel.findBone("root").setScaleX(0.8f);
		skel.findBone("root").setScaleY(0.8f);
		skel.setSlotsToSetupPose();
		state = new AnimationState(new AnimationStateData(a.turtleData));
		state.setAnimation(0, "walking", true);

		startPoint = r.x;
		// WIDTH is subtracted so the box's right edge never passes the map rectangle's right edge.
		endPoint = r.x + r.width - WIDTH;
		
		boundingBox.set(r.x, r.y, WIDTH, HEIGHT);
		
		// For example, a "speed" property of 80, a random +3 and level 4 gives 80 + 3 + 8 = 91.
		// The result is capped at 200 below.
		speed = Float.parseFloat(object.getProperties().get("speed", String.class)) + MathUtils.random(-5f, 5f) + (g.level * 2);
		
		if(speed > 200) speed = 200;
		
		skel.setX(boundingBox.x + boundingBox.width / 2);
		skel.setY(boundingBox.y);
		
		solid = true;
	}
	
	@Override
	public void hit()
	{
		g.playSound(a.turtleHitS, 0.8f);
		
		if(shell)
		{
			// When already a shell, the turtle turns non-solid and gets an upward velocity of 100,
			// which update then hands to updateDeathAnimation.
			solid = false;
			velocityY = 100;
			g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 100);
		}
		else
		{
			speed = 0;
			state.setAnimation(0, "dead", false);
			shell = true;
			g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height, 50);
		}
	}

	@Override
	public void update(float delta) 
	{
		super.update(delta);
		moveHorizontal();
		
		// The animation advances in proportion to movement speed so the walk matches its pace.
		// When still, it uses real time, which lets the "dead" animation play.
		if(Math.abs(actualSpeed) > 0) state.update(Math.abs(actualSpeed) * delta * 1);
		else state.update(delta);
		
		if(!solid && !flying) updateDeathAnimation();
	}

	@Override
	public void updateDeathAnimation() 
	{
		// This is a constant pull of 900 units per second squared. The turtle goes inactive once
		// its box falls below y = -200.
		velocityY -= 60 * delta * 15;
		boundingBox.y += velocityY * delta;
		
		if(boundingBox.y < -200) active = false;
	}
	
	@Override
	public void destroyed(float force, float sourceX) 
	{
		super.destroyed(force, sourceX);
		g.addScore(boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height / 2, 100);
		g.playSound(a.turtle_deathS, 1);
	}
	@Override
	public void draw() 
	{
		// The skeleton origin is the bottom centre of the box. It is flipped to face the direction
		// of travel.
		skel.setX(boundingBox.x + boundingBox.width / 2);
		skel.setY(boundingBox.y);
		skel.setFlipX(moveRight);
		if (rotation!=0) System.out.println(rotation);
		if (rotation>0) skel.findBone("root").setRotation(rotation);
		// The state must be applied and world transforms updated before rendering, or the previous
		// pose is drawn.
		state.apply(skel);
		skel.updateWorldTransform();
		g.m.renderer.draw(b, skel);
	}

	@Override
	public void drawDebug() 
	{
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}

}
