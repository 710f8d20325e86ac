/* Stand-in for the Chartboost ad SDK's delegate: the callbacks that the launcher overrides. */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Declares only the callbacks used here; Chartboost's own delegate has more, such as
 * didClickInterstitial.
 */
public abstract class ChartboostDelegate {

	public void didInitialize() {
	}

	public void didCacheInterstitial(String location) {
	}

	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
	}

	public void didCloseInterstitial(String location) {
	}

	public void didCacheRewardedVideo(String location) {
	}

	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
	}

	public void didCompleteRewardedVideo(String location, int reward) {
	}

	public void didCloseRewardedVideo(String location) {
	}
}
