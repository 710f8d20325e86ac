/*
 * Desktop entry point that runs the game with this launcher passed to Main as its Communicator, so
 * shared game code reaches platform features through these methods. Toasts and every ad request
 * only write a line to the libGDX log, under the tags Toast and Ads. openURL hands the address to
 * the system through Gdx.net.
 */
package com.talnetia.sonicadvance;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.talnetia.sonicadvance.interfaces.Communicator;

/* Starts the game in an 800x480 desktop window. The desktop has no ad network: ad calls are only logged. */
public class DesktopLauncher implements Communicator {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Sonic Advance");
		config.setWindowedMode(800, 480);
		// Lwjgl3Application runs the game loop on this thread and returns only after the window
		// closes, so Gdx.app and Gdx.net exist only once it has started.
		new Lwjgl3Application(new Main(new DesktopLauncher()), config);
	}

	@Override
	public void showToast(String name) {
		Gdx.app.log("Toast", name);
	}

	@Override
	public void openURL(String url) {
		Gdx.net.openURI(url);
	}

	@Override
	public void showInterstitial() {
		Gdx.app.log("Ads", "showInterstitial");
	}

	@Override
	public void nativeShow() {
		Gdx.app.log("Ads", "nativeShow");
	}

	@Override
	public String getPackage() {
		return "com.talnetia.sonicadvance";
	}

	@Override
	public void showStartAppReward() {
		Gdx.app.log("Ads", "showStartAppReward");
	}

	@Override
	public void showCBReward() {
		Gdx.app.log("Ads", "showCBReward");
	}

	@Override
	public void nativeClick() {
		Gdx.app.log("Ads", "nativeClick");
	}

	@Override
	public void showNativeLink() {
		Gdx.app.log("Ads", "showNativeLink");
	}
}
