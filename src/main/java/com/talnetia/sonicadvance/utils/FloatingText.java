/*
 * Holds a message that rises and fades out over a countdown, and draws it centered on its position
 * with the shared font.
 */
package com.talnetia.sonicadvance.utils;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.Align;
import com.talnetia.sonicadvance.Main;

public class FloatingText
{
	public float alpha;
	public float posX, posY;
	String msg;
	Main main;
	Assets assets;
	private float timer;
	private float duration;
	
	public FloatingText(Main main, float x, float y, String s, float t)
	{
		this.main = main;
		assets = main.a;
		msg = s;
		posX = x;
		posY = y;
		alpha = 1;
		timer = t;
	}
	
	public void update(float delta)
	{
		if(timer > duration)
		{
			timer -= delta;
			posY += 100 * delta;
		
			// Fading happens only in the last 0.4 seconds: a delta of 0.1 removes 0.25 alpha, so
			// the text vanishes as the timer runs out.
			if(timer <= 0.4f)
				alpha -= 1 * delta / 0.4f;
		
			if(timer <= duration)
				timer = 0;
		
			if(alpha < 0)
				alpha = 0;
		}
	}
	
	public void draw()
	{
		assets.font.getData().setScale(0.5f);
		assets.font.setColor(1, 1, 1, alpha);
		assets.font.draw(main.b, msg, posX - 200, posY, 400, Align.center, true);
		// Restores opaque white so later text drawn with the shared font is not faded.
		assets.font.setColor(1, 1, 1, 1);
	}
}
