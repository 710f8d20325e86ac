/*
 * Base for game objects that update and draw each frame. The constructor caches the game's assets,
 * sprite batch and debug renderer, each under two field names, and marks the object active.
 * Subclasses supply update, draw and debug drawing.
 */
package com.talnetia.sonicadvance.blueprints;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.talnetia.sonicadvance.screens.Game;
import com.talnetia.sonicadvance.utils.Assets;

public abstract class DynamicObject {

	public int drawOrder;
	protected Game game, g;
	protected Assets assets, a;
	protected SpriteBatch batch, b;
	protected ShapeRenderer debug;
	public boolean active;
	
	public DynamicObject(Game game) {
		this.game = g = game;
		this.assets = a = game.a;
		this.batch = b = game.b;
		this.debug = game.debug;
		
		active = true;
	}
	
	public abstract void update(float delta);
	public abstract void draw();
	public abstract void drawDebug();
	
}
