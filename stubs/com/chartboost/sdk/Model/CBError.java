/* Stand-in for the Chartboost ad SDK's error kinds. */
package com.chartboost.sdk.Model;

public class CBError {

	public enum CBImpressionError {
		INTERNET_UNAVAILABLE, NO_AD_FOUND
	}
}
