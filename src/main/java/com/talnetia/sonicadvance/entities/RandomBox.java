/*
 * A mystery box that bounces once when hit and then releases an item. hit() starts a short upward
 * jump. update() runs the jump physics and then advances the idle animation. When the box lands,
 * animate() adds a RandomItem to the game objects. Once value reaches zero, the box draws its
 * depleted sprite.
 */
package com.talnetia.sonicadvance.entities;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.talnetia.sonicadvance.blueprints.DynamicObject;
import com.talnetia.sonicadvance.screens.Game;

public class RandomBox extends DynamicObject
{

	public Rectangle boundingBox = new Rectangle();
	/**
	 * Number of hits left. At 1, the first hit depletes the box.
	 */
	int value = 1;
	
	float delta;
	TextureRegion texture;
	/**
	 * The animation starts on frame 6, so randomBoxR needs indices 0 through 6.
	 */
	int frame = 6;
	float frameCD, frameT;
	
	boolean depleted;
	float velocity;
	float offsetY;
	boolean boxJumping;
	
	
	public RandomBox(Game g, MapObject object) 
	{
		super(g);
		Rectangle r = ((RectangleMapObject)object).getRectangle();
		boundingBox.set(r.x, r.y, 70, 70);
	}

	@Override
	public void update(float delta) 
	{
		this.delta = delta;
		animate();
		updateFrame();
	}
	
	/**
	 * frameCD is the pause between cycles, and frameT is the time per frame. Stepping from 6 to 7
	 * wraps to 0. Frames 0 to 6 then play at 0.08s each, and landing on 6 pauses about 2s.
	 */
	void updateFrame()
	{
		frameCD -= delta;
		if(frameCD < 0)
		{
			frameT -= delta;	
			if(frameT < 0)
			{
				frame++;
				frameT = 0.08f;
				if(frame == 6) frameCD = 2;
				if(frame > 6) frame = 0;
			}
		}
	}
	
	void animate()
	{
		if(boxJumping)
		{
			offsetY += velocity * delta;
			// Gravity of 1500 per second squared. Starting at velocity 200, the jump peaks near 13
			// units and lands after about 0.27s.
			velocity -= 60 * delta * 25;
			if(offsetY < 0)
			{
				offsetY = 0;
				boxJumping = false;
				g.objects.add(new RandomItem(g, boundingBox.x + boundingBox.width / 2, boundingBox.y + boundingBox.height - a.getTextureHeight(a.powerCannonR) / 2));
			}
		}
	}
	
	public void hit()
    {
    	// offsetY above zero means the box is mid-jump, so hits during a jump are ignored.
    	if (value>0&&offsetY<=0){
	        value--;
	        if (value<=0) depleted=true;
	        g.playSound(a.power_hitS, 0.8f);
	        velocity=200;
	        boxJumping=true;
	    }
    }

	@Override
	public void draw() 
	{
		if(depleted) b.draw(a.randomBoxDepletedR, boundingBox.x, boundingBox.y + offsetY);
		else b.draw(a.randomBoxR[frame], boundingBox.x, boundingBox.y + offsetY);
	}

	@Override
	public void drawDebug() 
	{
		
	}

}
