package com.valneno.sdkoffer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONObject;

public class PackageAddedReceiver extends BroadcastReceiver {

	Context ctxa;
	private String displayAdURLParams;

	public PackageAddedReceiver(Context context) {
		this.ctxa = context;
		this.displayAdURLParams = QuMiConnectCore.getURLParams();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			String packgeName = intent.getDataString().substring(8);
			PackageManager pm = context.getPackageManager();
			Intent launcher = pm.getLaunchIntentForPackage(packgeName);
			if (launcher != null) {
				context.startActivity(launcher);
			}

			AppStatsStore banStore = new AppStatsStore(ctxa, "qumibannerid");
			final String adid = banStore.getValue("ban" + packgeName);
			final String trackid = banStore.getValue("bant" + packgeName);
			if (adid != null) {
				// the announce goes over the network, so off the main thread
				new Thread(new Runnable() {
					public void run() {
						try {
							String response = HttpUrlFetcher.connectToURL(QmConstants.QM_SERVICE_URL + QmConstants.QM_BANNER_ACT_ANNOUNCE_PATH, displayAdURLParams + "&ad_id="
									+ adid + "&track_id="+trackid);

							if (response == null) {
								Log.i("active", "通知失败或者无返回");
							} else {
								JSONObject jObject = new JSONObject(response);
								String data = jObject.getString("state");
								if (data.equalsIgnoreCase("success")) {
									QuMiLog.i("alex激活通知banner", "安装通知 成功 ");
								} else if (data.equalsIgnoreCase("error")) {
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
