/*
 * A spring placed from a map rectangle, whose launch strength comes from the map's "force"
 * property. Calling hit() starts a quick extension. Update drives a timer from 0 up to 1 and back.
 * Draw scales the coil and raises the board from that timer.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.screens.Game;

public class Spring extends DynamicObject{
	public Rectangle boundingBox = new Rectangle();
	float timer, delta;
	public float force;
	public boolean activated;
	String type;
	public Spring(Game g, MapObject object) {
		super(g);
		Rectangle r = ((RectangleMapObject)object).getRectangle();
		// The box is always 70 by 35 at the rectangle's corner, whatever size the map rectangle
		// has.
		boundingBox.set(r.x,r.y,70,35);
		force= Float.parseFloat(object.getProperties().get("force", String.class));
		
	}
	@Override
	public void update(float delta) {
		this.delta=delta;
		updateAnimation();
	}
	public void hit(){
		activated=true;
	}
	void updateAnimation(){
		if (activated){
			// At 15 per second the timer reaches 1 in about 0.067 s. It then clears activated and
			// falls back at 7 per second, taking about 0.14 s.
			timer+=delta*15;
			if (timer>1) {timer=1;activated=false;}
		}else{
			if (timer>0)timer=Math.max(0, timer-delta*7);
		}
	}
	@Override
	public void draw() {
		float t = springLength(timer);
		if (!activated) t=timer;
		// The coil is drawn at 40% of its texture height at rest and 100% at t = 1. The board is
		// lifted by the same 60% share, so it sits on the coil top.
		b.draw(a.springR, boundingBox.x+6, boundingBox.y, a.getTextureWidth(a.springR), a.getTextureHeight(a.springR)*( 0.4f+t*0.6f));
		b.draw(a.springBoardR, boundingBox.x, boundingBox.y+12+a.getTextureHeight(a.springR)*0.6f*t, a.getTextureWidth(a.springBoardR), a.getTextureHeight(a.springBoardR));

	}

	@Override
	public void drawDebug() {
		debug.rect(boundingBox.x, boundingBox.y, boundingBox.width, boundingBox.height);
	}
	/**
	 * Every branch returns t unchanged, so the result equals the timer.
	 */
	final float springLength(float t){
		if (t==0.0f) t=0; else{
		if (t==1f) t=1;}
		return t;
	}
}
