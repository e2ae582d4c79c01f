/*
 * Timer task that checks on each run whether a package is installed. Once it is, it reports the
 * install for the ad and track ids and cancels its timer, so the check stops repeating.
 */
package com.valneno.sdkoffer;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class BannerActivationCheck extends TimerTask {
	private Context ctx;
	private String adId;
	private String trackId;
	private Timer timer;
	private String packageName;

	public BannerActivationCheck(Context ctx, String appName, String adId, String trackId, Timer timer, String packageName) {
		this.ctx = ctx;
		this.adId = adId;
		this.trackId = trackId;
		this.timer = timer;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		Qmmethods qumethod = new Qmmethods();
		if (qumethod.checkWhetherExists(ctx, packageName)) {
			qumethod.announceInstalled(adId, trackId);
			timer.cancel();
		}
	}
}
