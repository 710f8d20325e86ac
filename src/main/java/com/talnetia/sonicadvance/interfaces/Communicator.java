/*
 * Declares platform operations: showing a toast, opening a URL, showing interstitial, native and
 * reward ads, and returning the package name.
 */
package com.talnetia.sonicadvance.interfaces;

public interface Communicator {

	public void showToast(String name);

	public void openURL(String url);

	public void showInterstitial();

	public void nativeShow();

	public String getPackage();

	public void showStartAppReward();

	public void showCBReward();

	public void nativeClick();

	public void showNativeLink();

}
