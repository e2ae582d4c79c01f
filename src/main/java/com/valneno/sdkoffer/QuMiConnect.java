/*
 * Entry point for display ads: ConnectQuMi starts the shared connect handshake through
 * QuMiConnectCore with no channel id and creates the display ad helper, and both are kept in
 * static fields. getDisplayAd forwards to that helper, so ConnectQuMi must run first.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.view.View;

import java.util.Timer;

public final class QuMiConnect {

	public static String displayAdURLParams;
	private static QuMiConnect qumiConnectInstance = null;
	private static QumiDisplayAd qumiDisplayAd = null;
	private static QmOs qumiOffers = null;
	View adView;

	private Context ctx;
	Timer timer;
	public static boolean autoRefresh = true;
	Timer timer1;
	private String TAG = "QuMiOffersManager";

	public QuMiConnect(Context context, String rappID, String rsecretKey) {
		ctx = context;
		QuMiConnectCore.requestQuMiConnect(context, rappID, rsecretKey, null);
	}

	public static void ConnectQuMi(Context context, String rappID,
			String rsecretKey) {

		qumiConnectInstance = new QuMiConnect(context, rappID, rsecretKey);
		qumiDisplayAd = new QumiDisplayAd(context);
	}

	public static QuMiConnect getQumiConnectInstance() {
		return qumiConnectInstance;
	}

	public final void getDisplayAd(DisplayAdNotifier notifier) {
		QuMiLog.i(TAG, "Get display ad");
		// qumiDisplayAd is static and is set only by ConnectQuMi, so calling this before
		// ConnectQuMi fails on a null helper.
		qumiDisplayAd.getDisplayAd(notifier);
	}

}
