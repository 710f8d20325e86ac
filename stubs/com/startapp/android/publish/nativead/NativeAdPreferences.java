/* Stand-in for StartApp's native ad preferences: it keeps what it is set to. */
package com.startapp.android.publish.nativead;

public class NativeAdPreferences {

	public int adsNumber, primaryImageSize;
	public boolean autoBitmapDownload;

	public NativeAdPreferences setAdsNumber(int adsNumber) {
		this.adsNumber = adsNumber;
		return this;
	}

	public NativeAdPreferences setAutoBitmapDownload(boolean autoBitmapDownload) {
		this.autoBitmapDownload = autoBitmapDownload;
		return this;
	}

	public NativeAdPreferences setPrimaryImageSize(int primaryImageSize) {
		this.primaryImageSize = primaryImageSize;
		return this;
	}
}
