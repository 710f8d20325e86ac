/*
 * Wraps one pooled particle effect and scales its first emitter. The constructor copies that
 * emitter's x-scale and velocity ranges once, and setScale multiplies those saved values, so
 * scales replace rather than compound: with a saved high minimum of 2, setScale(3) and then
 * setScale(0.5) gives 6 and then 1.
 */
package com.talnetia.sonicadvance.utils;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Particle
{
	ParticleEffectPool.PooledEffect effect;
	
	/**
	 * Index 0 holds each range's minimum and index 1 its maximum, as read from the effect when it
	 * was wrapped.
	 */
	float[] scaleHigh = new float[2];
	float[] scaleLow = new float[2];
	
	float[] velocityHigh = new float[2];
	float[] velocityLow = new float[2];
	
	public Particle(ParticleEffectPool.PooledEffect eff)
	{
		effect = eff;	
		
		scaleHigh[0] = effect.getEmitters().get(0).getXScale().getHighMin();
		scaleHigh[1] = effect.getEmitters().get(0).getXScale().getHighMax();
		scaleLow[0] = effect.getEmitters().get(0).getXScale().getLowMin();
		scaleLow[1] = effect.getEmitters().get(0).getXScale().getLowMax();
		
		velocityHigh[0] = effect.getEmitters().get(0).getVelocity().getHighMin();
		velocityHigh[1] = effect.getEmitters().get(0).getVelocity().getHighMax();
		velocityLow[0] = effect.getEmitters().get(0).getVelocity().getLowMin();
		velocityLow[1] = effect.getEmitters().get(0).getVelocity().getLowMax();
	}
	
	public void update(float delta)
	{
		effect.update(delta);
	}
		
	public void draw(SpriteBatch batch)
	{
		effect.draw(batch);
	}
	
	public void dispose()
	{
	}
	
	public void setPosition(float x, float y)
	{
		effect.setPosition(x, y);
	}
	
	/**
	 * Velocity is scaled along with size, so a larger effect also spreads proportionally further;
	 * other emitters keep their values.
	 */
	public void setScale(float scale)
	{
		effect.getEmitters().get(0).getXScale().setHighMin(scaleHigh[0] * scale);
		effect.getEmitters().get(0).getXScale().setHighMax(scaleHigh[1] * scale);
		
		effect.getEmitters().get(0).getXScale().setLowMin(scaleLow[0] * scale);
		effect.getEmitters().get(0).getXScale().setLowMax(scaleLow[1] * scale);
		
		effect.getEmitters().get(0).getVelocity().setHighMin(velocityHigh[0] * scale);
		effect.getEmitters().get(0).getVelocity().setHighMax(velocityHigh[1] * scale);
		
		effect.getEmitters().get(0).getVelocity().setLowMin(velocityLow[0] * scale);
		effect.getEmitters().get(0).getVelocity().setLowMax(velocityLow[1] * scale);
	}
	
	public void activate()
	{
		effect.start();
	}
}
