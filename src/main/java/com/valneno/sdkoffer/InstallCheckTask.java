/*
 * Timer task that polls for an offer's package, using subject as the package name, and reports the
 * install to the wallboard service once. When the package is found, it updates the page in
 * QuMiActivity's WebView and then checks the qumiinsan store. With no flag stored it announces the
 * install; with flag 1 it cancels the timer. The announce stops the timer only when a response
 * parses fully. A missing response or any exception returns early and leaves the timer to try
 * again.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.webkit.WebView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 检查安装的任务。
 */

public class InstallCheckTask extends TimerTask {
	private String subject;
	private String adId;
	private int point;
	/**
	 * Only ever set to false, so each run depends on the package check alone.
	 */
	private boolean exFlg;
	private Context cont;
	private Timer timer;
	private QuMiEarnPointsNotify QuMiEarnPointsNotify;

	public InstallCheckTask(Context contt, String subject, String adid, int pm,Timer timer) {
		this.subject = subject;
		this.adId = adid;
		this.point = pm;
		this.exFlg = false;
		this.timer = timer;
		this.cont = contt;
		// The listener is read once, when the task is built; later changes to
		// QmOs.quMiEarnPointsNotify are not seen.
		this.QuMiEarnPointsNotify = QmOs.quMiEarnPointsNotify;

	}

	private boolean checkExists(String packageName) {

		boolean flg = false;
		PackageInfo packageInfo = null;
		try {
			PackageManager packageManager = this.cont.getPackageManager();
			// A missing package throws NameNotFoundException, which leaves packageInfo null and
			// the result false.
			packageInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (packageInfo != null) {
			flg = true;
		}

		return flg;
	}

	// 向服务器发送安装信息
	private void finalcheckannounce() {
		try {

			String connectURL = QmOfferConstants.SERVICE_URL + QmOfferConstants.INSTALLED_ANNOUNCE_PATH;
			String yparam = QuMiConnectCore.getURLParams() + "&ad_id=" + this.adId + "&ad_subject=" + this.subject + "&";
			HttpUrlConnector hul = new HttpUrlConnector();
			String response = hul.connectToURL(connectURL, yparam);
			if (response == null) {
				Log.i("安装通知", "通知失败或者无返回");
				return; // the timer asks again
			} else {
				// The expected shape is state plus data holding return_point and point. For
				// example, state success, return_point true and point 50 store the flag and pass
				// 50 to the listener. data is read as text and parsed again, and a missing key
				// throws into the catch.
				JSONObject jObject = new JSONObject(response);
				String data = jObject.getString("state");
				JSONObject datajson = new JSONObject(jObject.getString("data"));
				String rtPoint = datajson.getString("return_point");
				int rpoint = datajson.getInt("point");

				if (data.equalsIgnoreCase("success")) {
					// This flag makes later runs cancel the timer without announcing again.
					new AppStatsStore(this.cont, "qumiinsan").putValue(this.adId+ "anins", "1");
					if (rtPoint.equalsIgnoreCase("true")) {
						if(QuMiEarnPointsNotify!=null){
							QuMiEarnPointsNotify.earnedQuMiPoints(rpoint);
						}else{
							Log.i("QuMiEarnPointsNotify", "++++++++++++++++QuMiEarnPointsNotify is null++++++++++++++++");
						}
						
					
					} else {
						
						Log.i("安装积分奖励iaca", "无需奖励 ");
					}
				} else if (data.equalsIgnoreCase("error")) {
					Log.i("发送安装通知", "安装通知 失败 ");
				}
			}

		} catch (Exception e) {
			QuMiLog.i("zeta发送安装通知", "ffffff安装通知 发送 失败3 ");
			return; // the timer asks again
		}

		// Reached for any fully parsed response, including state error, so the timer stops after
		// one answered announcement.
		if (this.timer != null) {
			this.timer.cancel();
		}
	}

	@Override
	public void run() {
		{
			if (!exFlg && checkExists(this.subject)) {
				// JavaScript must run on the WebView's thread, so the call is posted instead of
				// being made from the timer thread.
				final WebView webView = QuMiActivity.webView;
				webView.post(new Runnable() {
					public void run() {
						webView.loadUrl("javascript:updateState(" + adId + ", 1)");
					}
				});

				String has = new AppStatsStore(this.cont, "qumiinsan").getValue(this.adId + "anins");

				if (has == null) {
					finalcheckannounce();
				} else if (has.equalsIgnoreCase("1")) {
					if (this.timer != null) {
						this.timer.cancel();
					}
				}

			}
		}
	}

}
