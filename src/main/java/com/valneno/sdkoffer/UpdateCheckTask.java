/*
 * Background task that pings the connect endpoint and, when any reply comes back, starts a
 * download of a fixed APK through QmOs.upDateApp; a failed connection is only logged.
 */
package com.valneno.sdkoffer;

import android.util.Log;

// Handles the background communication with the server for checking for
// updates.
class UpdateCheckTask implements Runnable {
	final QmOs offerWall;

	UpdateCheckTask(QmOs offerwall) {
		offerWall = offerwall;

	}

	public void run() {
		String url = "http://exp.offerwall.example/api/sdk/connect?";
		String urlParams = QuMiConnectCore.getURLParams();
		HttpUrlConnector urlConnector = new HttpUrlConnector();
		// The reply body is not inspected; only null versus non-null matters.
		String responseStr = urlConnector.connectToURL(url, urlParams);
		// 连接服务器成功时返回String
		if (responseStr != null)
			offerWall.upDateApp(
					"http://www.offerwall.example/files/ads/human/SampleApp-V1.5.2.apk",

					123322, "sample三国",

					"com.my.packagement.ads");

		else
			Log.i("offerwall update", "连接积分墙更新服务器失败.");
	}
}
