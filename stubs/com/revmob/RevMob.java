/* Stand-in for the RevMob ad SDK: no ad network here. It keeps its app id, its listener and the link requests
 * and openings it is handed, and calls nothing back on its own. */
package com.revmob;

import android.app.Activity;

public class RevMob {

	public String appId;
	public RevMobAdsListener listener;
	public int linkRequests, linksOpened;

	public static RevMob startWithListener(Activity activity, RevMobAdsListener listener, String appId) {
		RevMob revmob = new RevMob();
		revmob.appId = appId;
		revmob.listener = listener;
		return revmob;
	}

	public void createLink(Activity activity, RevMobAdsListener listener) {
		this.listener = listener;
		linkRequests++;
	}

	public void openLink(Activity activity, RevMobAdsListener listener) {
		linksOpened++;
	}
}
