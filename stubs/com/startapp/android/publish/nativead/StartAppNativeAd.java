/* Stand-in for StartApp's native ad loader: no ad network here. It keeps the preferences and listener of its
 * request; the ads in getNativeAds() are only those that a test hands in. */
package com.startapp.android.publish.nativead;

import android.content.Context;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd extends Ad {

	public NativeAdPreferences preferences;
	public AdEventListener listener;
	ArrayList<NativeAdDetails> nativeAds = new ArrayList<NativeAdDetails>();

	public StartAppNativeAd(Context context) {
	}

	public void loadAd(NativeAdPreferences preferences, AdEventListener listener) {
		this.preferences = preferences;
		this.listener = listener;
	}

	public ArrayList<NativeAdDetails> getNativeAds() {
		return nativeAds;
	}
}
