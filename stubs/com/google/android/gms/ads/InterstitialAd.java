/* Stand-in for AdMob's interstitial: no ad network here. It keeps its unit id, its last request and its listener,
 * loads nothing on its own, and is loaded only when a test delivers an ad in the network's place. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public String adUnitId;
	public AdRequest request;
	public AdListener listener;
	public int requests, shown;
	boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		this.request = request;
		requests++;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void deliver() {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded)
			shown++;
		loaded = false;
	}
}
