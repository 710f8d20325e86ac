/* Stand-in for RevMob's ads listener. */
package com.revmob;

public abstract class RevMobAdsListener {

	public void onRevMobSessionStarted() {
	}

	public void onRevMobAdReceived() {
	}

	public void onRevMobAdNotReceived(String message) {
	}
}
