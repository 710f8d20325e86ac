/*
 * Shakes an orthographic camera around the point (240, 400) for a set time, with a strength that
 * shrinks linearly as time runs out, then recenters the camera once.
 */
package com.talnetia.sonicadvance.utils;

import com.badlogic.gdx.graphics.OrthographicCamera;

import java.util.Random;

public class ScreenShaker
{
	private Random random = new Random();

	private boolean resetScreen;
	private float rumblePower;
	private float rumbleT;
	private float totalRumbleT;
	
	private OrthographicCamera camera;
	
	public ScreenShaker(OrthographicCamera cam)
	{
		camera = cam;
	}
	
	public void update(float delta)
	{
		if(rumbleT > 0)
		{
			// The offset range scales with the time left: at power 10 with 2 of 4 seconds
			// remaining, each axis moves up to 5 either way.
			float currentPower = rumblePower * (rumbleT / totalRumbleT);
			float y = 400 + (random.nextFloat() - 0.5f) * 2 * currentPower;
			float x = 240 + (random.nextFloat() - 0.5f) * 2 * currentPower;
			camera.position.x = x;
			camera.position.y = y;
			camera.update();

			rumbleT -= delta;

			if(rumbleT <= 0)
				resetScreen = true;
		}
		else if(resetScreen)
		{
			resetScreen = false;
			camera.position.x = 240;
			camera.position.y = 400;
			camera.update();
		}
	}
	
	public void rumbleScreen(float time, float power)
	{
		// A new shake replaces the current one only if it lasts at least as long as the time still
		// remaining.
		if(time >= rumbleT)
		{
			rumblePower = power;
			totalRumbleT = time;
			rumbleT = time;
		}
	}
}
