/*
 * Builds the Android launcher activity under Robolectric before each test and checks how it wires
 * the game view, Main and the ad networks, then drives each network's listeners by hand. Private
 * launcher fields are read through field(). The ad SDK classes expose counters and recorded calls
 * that the assertions compare. Chartboost keeps its records in static lists, so start() clears
 * them before the activity exists. Callbacks that end by rewarding the player are checked with
 * assertReaches, because the player object is never created in these runs.
 */
package com.talnetia.sonicadvance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.WindowManager;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.revmob.RevMob;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.StartAppNativeAd;
import com.talnetia.sonicadvance.interfaces.RewardVideoHelper;
import com.talnetia.sonicadvance.utils.NativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android framework on the JVM, so toasts, dialogs, started intents and
 * the connectivity service can be inspected through shadowOf.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

	/**
	 * Kept so a test can carry the activity on through pause, stop and destroy after setup.
	 */
	ActivityController<AndroidLauncher> controller;
	AndroidLauncher launcher;

	@Before
	public void start() {
		Chartboost.calls.clear();
		Chartboost.interstitials.clear();
		Chartboost.rewardedVideos.clear();
		// setup() takes the activity through create, start and resume, so Chartboost.calls already
		// holds onCreate, onStart and onResume when a test body begins.
		controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		launcher = controller.get();
	}

	@SuppressWarnings("unchecked")
	<T> T field(String name) throws Exception {
		// getDeclaredField sees only fields declared on AndroidLauncher itself, not inherited
		// ones; the unchecked cast means a wrong target type fails only at the caller's
		// assignment.
		Field field = AndroidLauncher.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(launcher);
	}

	/**
	 * Passes only if the callback throws a NullPointerException whose message names the given
	 * method, which shows control got as far as that call; a normal return fails the test.
	 */
	static void assertReaches(String call, Runnable callback) {
		try {
			callback.run();
			fail("expected the callback to reach " + call);
		} catch (NullPointerException e) { // Main.create() makes it, and never runs without a GL surface
			assertTrue(e.getMessage(), e.getMessage().contains(call));
		}
	}

	@Test
	public void onCreateSetsUpTheGameAndTheAdNetworks() throws Exception {
		assertEquals("com.talnetia.sonicadvance", launcher.getPackage());
		int flags = launcher.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertSame(launcher.layout, launcher.gameView.getParent());
		assertSame(launcher, launcher.main.com);
		assertSame(launcher.main, ((AndroidApplication) launcher).getApplicationListener());

		InterstitialAd interstitial = field("interstitial");
		assertEquals("YOUR_ADMOB_INTERSTITIAL_UNIT_ID", interstitial.adUnitId);
		assertEquals(1, interstitial.requests);
		assertSame(field("adListener"), interstitial.listener);
		RevMob revmob = field("revmob");
		assertEquals("YOUR_REVMOB_APP_ID", revmob.appId);
		assertEquals("YOUR_STARTAPP_APP_ID", StartAppAd.appId);
		assertEquals(StartAppAd.AdMode.REWARDED_VIDEO, launcher.startApp.adMode);
		StartAppNativeAd nativeAds = field("startAppNativeAd");
		assertEquals(1, nativeAds.preferences.adsNumber);
		assertSame(field("nativeAdListener"), nativeAds.listener);
		assertSame(field("cbDelegate"), Chartboost.delegate);
		assertTrue(Chartboost.calls.contains("startWithAppId YOUR_CHARTBOOST_APP_ID"));

		// Only the lifecycle calls prefixed "on" are compared, so start and cache calls made in
		// between do not disturb the expected order.
		controller.pause().stop().destroy();
		assertEquals("[onCreate, onStart, onResume, onPause, onStop, onDestroy]",
				Chartboost.calls.stream().filter(c -> c.startsWith("on")).toList().toString());
	}

	@Test
	public void backGoesThroughChartboostThenLeaves() {
		// Checks both that the press is forwarded to Chartboost and that the activity then
		// finishes.
		launcher.onBackPressed();
		assertTrue(Chartboost.calls.contains("onBackPressed"));
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void showsToastsOpensUrls() {
		launcher.showToast("Saved");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		launcher.openURL("market://details?id=com.talnetia.sonicadvance");
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.talnetia.sonicadvance", intent.getDataString());
	}

	@Test
	public void interstitialPrefersChartboostThenAdMobElseNothing() throws Exception {
		InterstitialAd admob = field("interstitial");
		launcher.showInterstitial();
		assertEquals(0, admob.shown);
		assertFalse(Chartboost.calls.contains("showInterstitial Game Over"));

		admob.deliver();
		launcher.showInterstitial();
		assertEquals(1, admob.shown);

		AdRequest shownRequest = admob.request;
		// Closing the AdMob ad loads the next one with a new AdRequest, taking requests from 1 to
		// 2.
		admob.listener.onAdClosed();
		assertEquals(2, admob.requests);
		assertNotSame(shownRequest, admob.request);

		admob.deliver();
		Chartboost.interstitials.add("Game Over");
		// With both networks ready, Chartboost is used and AdMob's shown count stays at 1.
		launcher.showInterstitial();
		assertTrue(Chartboost.calls.contains("showInterstitial Game Over"));
		assertEquals(1, admob.shown);
	}

	@Test
	public void chartboostCachesAgainAndRewardsTheVideo() throws Exception {
		ChartboostDelegate delegate = Chartboost.delegate;
		delegate.didInitialize();
		delegate.didFailToLoadInterstitial("Game Over", CBError.CBImpressionError.NO_AD_FOUND);
		delegate.didCloseInterstitial("Game Over");
		delegate.didFailToLoadRewardedVideo("Game Over", CBError.CBImpressionError.INTERNET_UNAVAILABLE);
		delegate.didCloseRewardedVideo("Game Over");
		// Five callbacks give three cache calls of each kind: one from didInitialize plus the
		// failure and the close of that kind.
		assertEquals(3, Chartboost.calls.stream().filter("cacheInterstitial Game Over"::equals).count());
		assertEquals(3, Chartboost.calls.stream().filter("cacheRewardedVideo Game Over"::equals).count());

		// The helper is made by hand here; the cached-video callback lets showVideo go to
		// Chartboost.
		launcher.main.rewardVideoH = new RewardVideoHelper(launcher.main);
		Chartboost.rewardedVideos.add("Game Over");
		delegate.didCacheRewardedVideo("Game Over");
		launcher.main.rewardVideoH.showVideo();
		assertTrue(Chartboost.calls.contains("showRewardedVideo Game Over"));

		assertReaches("Player.giveLife(int)", () -> delegate.didCompleteRewardedVideo("Game Over", 2));
	}

	@Test
	public void startAppVideoNeedsTheNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the connection can be restored for the second half of the test.
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launcher.showStartAppReward();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
		assertTrue(launcher.main.skipUpdate);
		assertEquals(0, launcher.startApp.shown);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs any work queued by the click before skipUpdate is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(launcher.main.skipUpdate);

		shadowOf(connectivity).setActiveNetworkInfo(connected);
		launcher.showStartAppReward();
		assertEquals(1, launcher.startApp.shown);
		assertReaches("Player.giveLife(int)", () -> launcher.startApp.videoListener.onVideoCompleted());
	}

	@Test
	public void nativeAdIsHandedToTheGameAndReportsImpressionAndClick() throws Exception {
		launcher.main.nativeAd = new NativeAd(launcher.main);
		StartAppNativeAd nativeAds = field("startAppNativeAd");
		NativeAdDetails ad = new NativeAdDetails("Space Run", "file:///no/such/image.png", "10,000+");
		nativeAds.getNativeAds().add(ad);
		// The listener hands the received ad's title and install count to the game's NativeAd.
		nativeAds.listener.onReceiveAd(nativeAds);
		assertEquals("Space Run", launcher.main.nativeAd.getTitle());
		assertEquals("10,000+", launcher.main.nativeAd.getInstall());

		launcher.nativeShow();
		launcher.nativeClick();
		// nativeShow and nativeClick each report once on the details of the ad that was handed
		// over.
		assertEquals(1, ad.impressions);
		assertEquals(1, ad.clicks);
	}

	@Test
	public void revmobLinkOpensOnlyOnceDelivered() throws Exception {
		RevMob revmob = field("revmob");
		launcher.showNativeLink();
		assertEquals(0, revmob.linksOpened);

		launcher.revmobListener.onRevMobSessionStarted();
		launcher.revmobListener.onRevMobAdNotReceived("no fill");
		// Session start and the failed load each request a link, so the count is two.
		assertEquals(2, revmob.linkRequests);
		launcher.revmobListener.onRevMobAdReceived();
		launcher.showNativeLink();
		assertEquals(1, revmob.linksOpened);
	}
}
