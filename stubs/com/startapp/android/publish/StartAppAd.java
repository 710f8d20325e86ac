/* Stand-in for the StartApp ad SDK: no ad network here. It keeps its ids, ad mode and video listener,
 * loads nothing and calls nothing back on its own. */
package com.startapp.android.publish;

import android.content.Context;

import com.startapp.android.publish.video.VideoListener;

public class StartAppAd extends Ad {

	public enum AdMode {
		AUTOMATIC, REWARDED_VIDEO
	}

	public static String devId, appId;
	public static boolean splashDisabled, autoInterstitialDisabled;
	public AdMode adMode;
	public VideoListener videoListener;
	public int shown;

	public StartAppAd(Context context) {
	}

	public static void init(Context context, String developerId, String applicationId) {
		devId = developerId;
		appId = applicationId;
	}

	public static void disableSplash() {
		splashDisabled = true;
	}

	public static void disableAutoInterstitial() {
		autoInterstitialDisabled = true;
	}

	public void loadAd(AdMode mode) {
		adMode = mode;
	}

	public void setVideoListener(VideoListener listener) {
		videoListener = listener;
	}

	public void showAd() {
		shown++;
	}
}
