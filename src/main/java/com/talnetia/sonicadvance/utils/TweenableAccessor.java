/*
 * Lets the Universal Tween Engine read and write Tweenable.x. Tween type X maps to a single value:
 * getValues returns a count of 1 for it and -1 for any other type, and setValues ignores unknown
 * types.
 */
package com.talnetia.sonicadvance.utils;

import aurelienribon.tweenengine.TweenAccessor;

public class TweenableAccessor implements TweenAccessor<Tweenable> {

	public static final int X = 0;

	@Override
	public int getValues(Tweenable target, int tweenType, float[] returnValues) {
		switch (tweenType) {
		case X:
			returnValues[0] = target.getX();
			return 1;
		default:
			return -1;
		}
	}

	@Override
	public void setValues(Tweenable target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case X:
			target.setX(newValues[0]);
			break;
		}
	}
}
