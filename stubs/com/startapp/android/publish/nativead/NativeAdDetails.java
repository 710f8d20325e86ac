/* Stand-in for one StartApp native ad: it holds what a test hands in and counts its impressions and clicks. */
package com.startapp.android.publish.nativead;

import android.content.Context;

public class NativeAdDetails {

	String title, imageUrl, installs;
	public int impressions, clicks;

	public NativeAdDetails(String title, String imageUrl, String installs) {
		this.title = title;
		this.imageUrl = imageUrl;
		this.installs = installs;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getInstalls() {
		return installs;
	}

	public void sendImpression(Context context) {
		impressions++;
	}

	public void sendClick(Context context) {
		clicks++;
	}
}
