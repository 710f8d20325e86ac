/*
 * Tracks which reward-video network has a video ready and sends show requests through main.com to
 * the matching Communicator call.
 */
package com.talnetia.sonicadvance.interfaces;

import com.talnetia.sonicadvance.Main;

public class RewardVideoHelper {

	/**
	 * StartApp starts true, so hasVideo returns true before any setCache call.
	 */
	boolean hasChartBoost = false, hasStartApp = true;
	Main main;

	public RewardVideoHelper(Main main) {
		this.main = main;
	}

	public void setCache(int network, boolean value) {
		switch (network) {
		case 1:// ChartBoost
			hasChartBoost = value;
			break;
		case 2:// StartApp
			hasStartApp = value;
			break;
		default:
			break;
		}
	}

	public boolean hasVideo() {
		return hasChartBoost || hasStartApp;
	}

	/**
	 * ChartBoost takes priority when both flags are set; with neither set, nothing is shown.
	 */
	public void showVideo() {
		if (hasChartBoost) {
			main.com.showCBReward();
		} else if (hasStartApp) {
			main.com.showStartAppReward();
		}
	}
}
