/*
 * Holds one float x for the tween engine to animate.
 */
package com.talnetia.sonicadvance.utils;

public class Tweenable {

	float x;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}
}
