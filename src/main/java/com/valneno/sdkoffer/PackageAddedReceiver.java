/*
 * Reacts to package-install broadcasts by launching the newly installed app when it has a launcher
 * activity. If a banner ad id was stored for that package, it also reports the activation to the
 * server on a background thread. The store keys ban and bant, each followed by the package name,
 * link a package to its ad id and track id.
 */
package com.valneno.sdkoffer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONObject;

public class PackageAddedReceiver extends BroadcastReceiver {

	Context appContext;
	private String displayAdURLParams;

	public PackageAddedReceiver(Context context) {
		this.appContext = context;
		// The parameters are taken when the receiver is created and reused for every broadcast.
		this.displayAdURLParams = QuMiConnectCore.getURLParams();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			// The data string has the form package:name, so dropping its first 8 characters
			// (package:) leaves the package name.
			String packageName = intent.getDataString().substring(8);
			PackageManager pm = context.getPackageManager();
			Intent launcher = pm.getLaunchIntentForPackage(packageName);
			if (launcher != null) {
				// A package with no launcher activity is not started, but its activation can still
				// be reported below.
				context.startActivity(launcher);
			}

			AppStatsStore bannerStore = new AppStatsStore(appContext, "qumibannerid");
			final String adid = bannerStore.getValue("ban" + packageName);
			// If no track id was stored, string concatenation sends the text null as track_id.
			final String trackid = bannerStore.getValue("bant" + packageName);
			if (adid != null) {
				// the announce goes over the network, so off the main thread
				new Thread(new Runnable() {
					public void run() {
						try {
							String response = HttpUrlFetcher.connectToURL(QmConstants.QM_SERVICE_URL + QmConstants.QM_BANNER_ACT_ANNOUNCE_PATH, displayAdURLParams + "&ad_id="
									+ adid + "&track_id="+trackid);

							// A null response means the request failed; otherwise the state field
							// is only logged.
							if (response == null) {
								Log.i("active", "通知失败或者无返回");
							} else {
								JSONObject jObject = new JSONObject(response);
								String state = jObject.getString("state");
								if (state.equalsIgnoreCase("success")) {
									QuMiLog.i("alex激活通知banner", "安装通知 成功 ");
								} else if (state.equalsIgnoreCase("error")) {
									QuMiLog.i("alex激活通知banner", "安装通知 失败 ");
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}

		}
	}

}
