/*
 * Hosts the libGDX game in a full-screen Android activity and implements the Communicator calls
 * the game makes to show ads, open URLs and show toasts. onCreate builds the game view and then
 * starts four ad SDKs: AdMob, RevMob, StartApp and Chartboost. Every SDK call from the game is
 * posted to the UI thread with runOnUiThread. Ad results flow back into Main: native ad data goes
 * to main.nativeAd, rewarded video completions go to main.player.giveLife, and Chartboost video
 * cache state goes to main.rewardVideoH. Each activity lifecycle callback and back press is
 * forwarded to Chartboost.
 */
package com.talnetia.sonicadvance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talnetia.sonicadvance.interfaces.Communicator;
import com.revmob.RevMob;
import com.revmob.RevMobAdsListener;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;
import com.startapp.android.publish.video.VideoListener;

import java.util.ArrayList;

public class AndroidLauncher extends AndroidApplication implements Communicator {
	
	static final boolean ADMOBTEST = false;
	
	/**
	 * These network ids are passed to main.rewardVideoH.setCache to say which network's rewarded
	 * video state changed; the Chartboost delegate reports its video as cached or consumed under
	 * CHARTBOOST.
	 */
	static final int CHARTBOOST = 1;
	static final int STARTAPP = 2;
	
	
	RelativeLayout layout;
	Main main;
	View gameView;
	Context context;
	Activity act;
	
	private InterstitialAd interstitial;
	private RevMob revmob;
	/**
	 * Becomes true only once RevMob reports a received link ad, and showNativeLink opens a link
	 * only after that.
	 */
	boolean linkAd;
	StartAppAd startApp;
	private StartAppNativeAd startAppNativeAd = new StartAppNativeAd(this);
	/**
	 * Holds the most recent native ad delivered to nativeAdListener; nativeShow and nativeClick
	 * report impressions and clicks against it.
	 */
	private NativeAdDetails nativeAd = null;
	
	/**
	 * When an AdMob interstitial closes, a new one is requested so that a later showInterstitial
	 * can find isLoaded true.
	 */
	private AdListener adListener = new AdListener() {
		@Override
		public void onAdClosed() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					interstitial.loadAd(new AdRequest.Builder().build());
				}

			});

		}

	};

	private AdEventListener nativeAdListener = new AdEventListener() {
		@Override
		public void onReceiveAd(Ad ad) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ArrayList<NativeAdDetails> nativeAdsList = startAppNativeAd.getNativeAds();
			        // Each non-null ad is pushed into main.nativeAd in order, so with several ads
			        // the last one is what both nativeAd and main.nativeAd end up holding.
			        for (int i = 0; i < nativeAdsList.size(); i++) {
			        	nativeAd = nativeAdsList.get(i);
			        	   if(nativeAd != null) {
			        		   main.nativeAd.setNativeData(nativeAd.getTitle(), nativeAd.getImageUrl(), nativeAd.getInstalls());
			        	   }
			        }
				}
			});
		}

		@Override
		public void onFailedToReceiveAd(Ad ad) {
		}
	};

	@Override
	public void showInterstitial() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A cached Chartboost "Game Over" interstitial takes priority. AdMob is the
				// fallback, used only when it has finished loading. If neither is ready, nothing
				// is shown.
				if(Chartboost.hasInterstitial("Game Over")) {
					showCBInterstitial();
				} else {
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}
			}
		});
	}

	void loadAdmobInterstitial() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				interstitial.loadAd(new AdRequest.Builder().build());
				// The listener is attached here, so from then on every closed interstitial
				// triggers a reload through adListener.
				interstitial.setAdListener(adListener);
			}
		});

	}

	private void loadNativeStartapp() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Requests a single native ad without automatic bitmap download, which is why only
				// the image URL reaches main.nativeAd; the primary image size option 2 is passed
				// as is.
				startAppNativeAd.loadAd(new NativeAdPreferences()
										.setAdsNumber(1)
										.setAutoBitmapDownload(false)
										.setPrimaryImageSize(2),nativeAdListener);
			}
		});
	}
	
	@Override
	public void nativeShow() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				nativeAd.sendImpression(context);
			}
		});
		
	}

	@Override
	public void nativeClick() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				nativeAd.sendClick(context);
			}
		});
	}
	
	private void loadRewardVideoStartapp() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				startApp.loadAd(StartAppAd.AdMode.REWARDED_VIDEO);
				// The listener is set on the shared startApp instance, so any rewarded video that
				// showStartAppReward later shows grants exactly one life on completion.
				startApp.setVideoListener(new VideoListener() {

					@Override
					public void onVideoCompleted() {
						main.player.giveLife(1);						
					}
					
				});

			}
		});
		
	}
	
	@Override
	public void showStartAppReward() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// With no active network a dialog explains why instead, and showDialog pauses game
				// updates until it is dismissed.
				if(!isNetworkConnected()) {
					showDialog("No Internet Connection", "This Feature require Internet Connection", "Got it");
				} else {
					startApp.showAd();
				}
			}
		});
		
	}
	
	@Override
	public void showNativeLink() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
					if(linkAd){
						// revmobListener is passed again, so callbacks from opening the link
						// arrive at the same handlers that manage linkAd.
						revmob.openLink(act, revmobListener);
					} 
			}
		});
		
	}
	
	void loadCBReward() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A new video is cached only when none is held for "Game Over". Auto-caching is
				// switched off in onCreate, so this and the delegate's reload calls are what keep
				// a video available.
				if(!Chartboost.hasRewardedVideo("Game Over")) {
					Chartboost.cacheRewardedVideo("Game Over");
				} 
			}
		});
		
	}
	
	
	@Override
	public void showCBReward() {
		
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Shown without a cache check; the reward arrives later through the delegate's
				// didCompleteRewardedVideo.
				Chartboost.showRewardedVideo("Game Over");
			}
		});
	}
	
	void loadCBInterstitial() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(!Chartboost.hasInterstitial("Game Over")) {
					Chartboost.cacheInterstitial("Game Over");
				} 
			}
		});
		
	}
	
	void showCBInterstitial() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Chartboost.showInterstitial("Game Over");
			}
		});
	}

	private void toastOnUiThread(final String text) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}

		});
	}
	
	@Override
	public void openURL(String url) {
		
		// Any installed app that handles ACTION_VIEW for the URL opens it; startActivity throws
		// ActivityNotFoundException if no app can.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
		
	}


	@Override
	public String getPackage() {
		return getApplicationContext().getPackageName();
	}

	@Override
	public void showToast(String txt) {
		toastOnUiThread(txt);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this.getApplicationContext();
		act = this;

        layout = new RelativeLayout(this);
        
        // requestWindowFeature must run before setContentView, which happens further below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);	
        
        
        // Main receives this activity as its Communicator, and the libGDX render view built for it
        // fills the RelativeLayout.
        main = new Main(this);
        gameView = initializeForView(main);
        layout.addView(gameView);
        setContentView(layout);

        ////////////////////////////////////////////////-------ADMOB------///////////////////////////////////////////////////////
        interstitial = new InterstitialAd(this);

		// The ad unit id has to be set before loadAdmobInterstitial issues the first request.
		interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID"); 		//admob InterstitialAd code
		loadAdmobInterstitial();
		
		////////////////////////////////////////////////----------RevMob----------///////////////////////////////////////////////////////
		linkAd = false;
		// Starting the session leads to onRevMobSessionStarted, which requests the first link ad.
		revmob = RevMob.startWithListener(act, revmobListener, "YOUR_REVMOB_APP_ID");
		
		/////////////////////////////////////////////-------STARTAPP-------////////////////////////////////////////////////////////////
		startApp = new StartAppAd(this);
		StartAppAd.init(this.context, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID");
		// Splash and automatic interstitials are turned off so StartApp ads appear only when the
		// game asks for them.
		StartAppAd.disableSplash();
		StartAppAd.disableAutoInterstitial();
		loadRewardVideoStartapp();
		// The native loader is rebuilt with the application context before its first load;
		// nativeAdListener reads ads from this same instance.
		startAppNativeAd = new StartAppNativeAd(this.context);
		loadNativeStartapp();
		
		/////////////////////////////////////////////-------CHARTBOOST-------//////////////////////////////////////////////////////////
		Chartboost.startWithAppId(this, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
		Chartboost.onCreate(this);
		// With auto-caching off, the first Chartboost caches come from the delegate's
		// didInitialize.
		Chartboost.setAutoCacheAds(false);
		Chartboost.setShouldPrefetchVideoContent(true);
		Chartboost.setDelegate(cbDelegate);

	}
	
	/**
	 * A session start creates a link ad, and a failed load requests another at once, so linkAd
	 * turns true only after a successful receive.
	 */
	RevMobAdsListener revmobListener = new RevMobAdsListener() {
		@Override
		public void onRevMobSessionStarted() {
			revmob.createLink(act, revmobListener);
		}
		@Override
		public void onRevMobAdReceived() {
			linkAd = true;
		}
		@Override
		public void onRevMobAdNotReceived(String message) {
			revmob.createLink(act, revmobListener);
		}
	};
	
	
	@Override
	public void onStart() {
		super.onStart();
		Chartboost.onStart(this);
	}
	
	@Override
    public void onResume() {
        super.onResume();
        Chartboost.onResume(this);
    }
	
	@Override
	public void onPause() {
		super.onPause();
		Chartboost.onPause(this);
	}
	
	@Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(this);
    }
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        Chartboost.onDestroy(this);
    }
	
	@Override
	public void onBackPressed() {
	    // Chartboost gets the back press first, for example to close a visible ad; the activity
	    // handles it only when Chartboost does not.
	    if (!Chartboost.onBackPressed())
	        super.onBackPressed();
	}
	
	/**
	 * After each close or failed load, the delegate re-requests the same kind of ad, keeping one
	 * interstitial and one rewarded video in cache.
	 */
	private ChartboostDelegate cbDelegate = new ChartboostDelegate() {
								
		@Override
		public void didInitialize() {
			loadCBReward();	
			loadCBInterstitial();
		}	
		
		@Override
		public void didFailToLoadInterstitial(String location,
				CBError.CBImpressionError error) {
			loadCBInterstitial();
		}
		
		@Override
		public void didFailToLoadRewardedVideo(String location,
				CBError.CBImpressionError error) {			
			loadCBReward();
		}
				
		@Override
		public void didCacheInterstitial (String location){
				
		}
		@Override
		public void didCacheRewardedVideo(String location) {
			// Tells RewardVideoHelper a Chartboost rewarded video is ready; the flag is cleared
			// again once a video is completed.
			main.rewardVideoH.setCache(CHARTBOOST, true);
		}
		
		@Override
		public void didCloseInterstitial (String location){
			loadCBInterstitial();
		}
		
		@Override
		public void didCompleteRewardedVideo(String location, int reward) {
			// The reward amount Chartboost reports is used directly as the number of lives
			// granted.
			main.player.giveLife(reward);
			main.rewardVideoH.setCache(CHARTBOOST, false);
		}
		
		@Override
		public void didCloseRewardedVideo(String location) {
			loadCBReward();
		}
		
		
	};
	
	void showDialog(String title, String description, String button){
		AlertDialog.Builder alertadd = new AlertDialog.Builder(this);
			alertadd.setTitle(title);
			alertadd.setMessage(description);
			alertadd.setPositiveButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				main.skipUpdate(false);
			}
		});	
		alertadd.show();
		// show() does not block, so the game keeps drawing but stops updating while the dialog is
		// up; the positive button resumes updates.
		main.skipUpdate(true);
	}
	
	boolean isNetworkConnected() {
	      ConnectivityManager cm =
	              (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	       NetworkInfo ni = cm.getActiveNetworkInfo();
	        // Returns true only when an active network exists and is connected;
	        // getActiveNetworkInfo gives null when there is none.
	        if (ni != null && ni.isConnected())
	                return true;
	            else
	               return false;
	}

}
