/*
 * Supplies pooled torch effects, and updates and draws every registered Particle with the game's
 * sprite batch. The torch effect is loaded once. getEffect obtains copies from its pool, callers
 * wrap one in a Particle and pass it to add, and update and draw then walk the list in insertion
 * order.
 */
package com.talnetia.sonicadvance.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.talnetia.sonicadvance.Main;

import java.util.Iterator;

public class ParticleHandler
{
	public static final int TORCH = 0;
	
	Array<Particle> particles = new Array<Particle>();
	Main main;
	ParticleEffectPool torchPool;
	SpriteBatch batch;
	
	public ParticleHandler(Main game)
	{
		main = game;
		batch = main.b;
		ParticleEffect torch = new ParticleEffect();
		torch.load(Gdx.files.internal("particles/torch"), Gdx.files.internal("particles/"));
		// The pool starts with room for 2 free effects and keeps at most 20 freed ones.
		torchPool = new ParticleEffectPool(torch, 2, 20);
	}
	
	public void add(Particle p)
	{
		particles.add(p);
	}
	
	public ParticleEffectPool.PooledEffect getEffect(int type)
	{
		ParticleEffectPool.PooledEffect e;
		
		switch(type)
		{
			case TORCH: e = torchPool.obtain(); break;
			default: e = torchPool.obtain(); break;
		}
		
		return e;
	}
	
	public void update(float delta)
	{
		Iterator<Particle> particle = particles.iterator();
		while(particle.hasNext())
		{
			particle.next().update(delta);
		}
	}
	
	public void draw()
	{
		Iterator<Particle> particle = particles.iterator();
		while(particle.hasNext())
		{
			particle.next().draw(batch);
		}
	}
}
