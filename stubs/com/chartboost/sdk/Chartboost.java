/* Stand-in for the Chartboost ad SDK: no ad network here. It loads nothing and calls nothing back on its own;
 * it keeps the delegate and each call it is handed, and holds the ads that a test delivers in the network's place. */
package com.chartboost.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Chartboost {

	public static ChartboostDelegate delegate;
	public static final List<String> calls = new ArrayList<String>();
	public static final Set<String> interstitials = new HashSet<String>(), rewardedVideos = new HashSet<String>();

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		calls.add("startWithAppId " + appId);
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate) {
		delegate = chartboostDelegate;
	}

	public static void setAutoCacheAds(boolean autoCache) {
		calls.add("setAutoCacheAds " + autoCache);
	}

	public static void setShouldPrefetchVideoContent(boolean prefetch) {
		calls.add("setShouldPrefetchVideoContent " + prefetch);
	}

	public static boolean hasInterstitial(String location) {
		return interstitials.contains(location);
	}

	public static void cacheInterstitial(String location) {
		calls.add("cacheInterstitial " + location);
	}

	/**
	 * Records the show only if a test added the location, and removes it so each delivered ad
	 * shows once. Nothing is displayed.
	 */
	public static void showInterstitial(String location) {
		if (interstitials.remove(location))
			calls.add("showInterstitial " + location);
	}

	public static boolean hasRewardedVideo(String location) {
		return rewardedVideos.contains(location);
	}

	public static void cacheRewardedVideo(String location) {
		calls.add("cacheRewardedVideo " + location);
	}

	public static void showRewardedVideo(String location) {
		if (rewardedVideos.remove(location))
			calls.add("showRewardedVideo " + location);
	}

	public static void onCreate(Activity activity) {
		calls.add("onCreate");
	}

	public static void onStart(Activity activity) {
		calls.add("onStart");
	}

	public static void onResume(Activity activity) {
		calls.add("onResume");
	}

	public static void onPause(Activity activity) {
		calls.add("onPause");
	}

	public static void onStop(Activity activity) {
		calls.add("onStop");
	}

	public static void onDestroy(Activity activity) {
		calls.add("onDestroy");
	}

	/**
	 * Always returns false, unlike the real SDK, which returns true when the back press closed a
	 * showing ad.
	 */
	public static boolean onBackPressed() {
		calls.add("onBackPressed");
		return false;
	}
}
