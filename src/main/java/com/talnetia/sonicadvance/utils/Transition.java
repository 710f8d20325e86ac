/*
 * Two-phase fade driven by update once per frame. start sets fadingOut, and alpha then climbs to 1
 * and stays at full black for blackoutTime seconds. Then each listener's transitionDone receives
 * the id given to start, and alpha falls back to 0, which clears started. draw covers the 800x480
 * view with the black region at the current alpha, so it must run after the scene it hides.
 */
package com.talnetia.sonicadvance.utils;

import com.badlogic.gdx.utils.Array;
import com.talnetia.sonicadvance.Main;
import com.talnetia.sonicadvance.interfaces.TransitionListener;

/* Fades the screen to black, holds it for the blackout time, tells its listeners, then fades back. */
public class Transition {

	Main main;
	Array<TransitionListener> listeners = new Array<TransitionListener>();
	float speed = 2, blackoutTime = 0.1f;
	float alpha, blackTimer;
	int id;
	boolean started, fadingOut;

	public Transition(Main main) {
		this.main = main;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setBlackoutTime(float blackoutTime) {
		this.blackoutTime = blackoutTime;
	}

	public void addListener(TransitionListener listener) {
		listeners.add(listener);
	}

	public void start(int id) {
		this.id = id;
		started = fadingOut = true;
		blackTimer = 0;
	}

	public boolean started() {
		return started;
	}

	public void update(float delta) {
		if (!started)
			return;

		if (fadingOut) {
			// Math.min pins alpha to exactly 1, so the equality test below holds. At speed 2 and
			// delta 0.016, alpha rises 0.032 per frame, about half a second per fade.
			alpha = Math.min(1, alpha + delta * speed);
			if (alpha == 1) {
				blackTimer += delta;
				if (blackTimer >= blackoutTime) {
					fadingOut = false;
					for (TransitionListener listener : listeners)
						listener.transitionDone(id);
				}
			}
		} else {
			alpha = Math.max(0, alpha - delta * speed);
			if (alpha == 0)
				started = false;
		}
	}

	public void draw() {
		if (alpha <= 0)
			return;

		main.b.getProjectionMatrix().setToOrtho2D(0, 0, 800f, 480f);
		main.b.begin();
		main.b.setColor(1, 1, 1, alpha);
		main.b.draw(main.a.blackR, 0, 0, 800f, 480f);
		main.b.setColor(1, 1, 1, 1);
		main.b.end();
	}
}
