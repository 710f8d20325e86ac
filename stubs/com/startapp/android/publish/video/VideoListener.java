/* Stand-in for StartApp's rewarded video listener. */
package com.startapp.android.publish.video;

public interface VideoListener {

	void onVideoCompleted();
}
