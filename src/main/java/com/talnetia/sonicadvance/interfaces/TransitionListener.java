/*
 * Callback interface called with an integer id when a transition finishes.
 */
package com.talnetia.sonicadvance.interfaces;

public interface TransitionListener {
	
	public void transitionDone(int id);
	
}
