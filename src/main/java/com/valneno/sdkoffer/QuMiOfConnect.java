/*
 * Offer wall entry point: each ConnectQuMi overload starts the shared connect handshake in
 * QuMiConnectCore through a constructor and creates a QmOs instance, and both are kept in static
 * fields. The instance methods then forward point and offer calls to that QmOs, so a ConnectQuMi
 * call must come first.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class QuMiOfConnect {

	private static QuMiOfConnect qumiConnectInstance = null;
	private static Context con = null;
	private static QmOs qumiOffers = null;

	private QuMiOfConnect(Context cx, String rappID, String rsecretKey,
			String rchannelID, String rOfferWallUserName) {

		QuMiConnectCore.requestQuMiConnect(cx, rappID, rsecretKey, rchannelID,
				rOfferWallUserName);
	
	}
	

	private QuMiOfConnect(Context cx, String rappID, String rsecretKey,
			String rchannelID) {

		QuMiConnectCore.requestQuMiConnect(cx, rappID, rsecretKey, rchannelID);

	}

	public QuMiOfConnect(Context cx, String rappID, String rsecretKey) {

		QuMiConnectCore.requestQuMiConnect(cx, rappID, rsecretKey, null);
	
	}

	/**
	 * Reads the credentials from the app's manifest meta-data: QuMiappid, QuMiappsec, the integer
	 * QuMiChannel and the optional QMUserAccountName, which becomes "" when absent. The channel is
	 * read as an int and turned into text, so 12 becomes "12" and a missing entry becomes "0". If
	 * the package lookup fails, the empty defaults are used.
	 */
	public static void ConnectQuMi(Context context) {
		String rappID = "";
		String rsecretKey = "";
		String rchannelID = "";
		int rchannelIDint = 0;
		String userAccountName = "";
		
		try {
			
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			
			rappID = appInfo.metaData.getString("QuMiappid");
			rsecretKey = appInfo.metaData.getString("QuMiappsec");
			rchannelIDint = appInfo.metaData.getInt("QuMiChannel");

			userAccountName = appInfo.metaData.getString("QMUserAccountName");
			if(userAccountName == null){
				userAccountName = "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		rchannelID = rchannelIDint+"";
		
		ConnectQuMi(context, rappID, rsecretKey, rchannelID, userAccountName);

	}

	/**
	 * Reads the enabled flag written by the background connect reply, so it returns false until
	 * that reply arrives and reports enabled.
	 */
	public static boolean queryflg() {


		return QuMiConnectCore.enabled;

	}

	/**
	 * The boolean overloads always return false, so the result carries no connection status.
	 */
	public static boolean ConnectQuMi(Context context, String rappID,
			String rsecretKey) {

		qumiConnectInstance = new QuMiOfConnect(context, rappID, rsecretKey);
		qumiOffers = new QmOs(context);
		return false;

	}

	public static boolean ConnectQuMi(Context context, String rappID,
			String rsecretKey, String rchannelID) {

		qumiConnectInstance = new QuMiOfConnect(context, rappID, rsecretKey,
				rchannelID);
		qumiOffers = new QmOs(context);
		return false;

	}

	
	public static void ConnectQuMi(Context context, String rappID,
			String rsecretKey, String  rchannelID, String rOfferWallUserName) {

		qumiConnectInstance = new QuMiOfConnect(context, rappID, rsecretKey,
				rchannelID, rOfferWallUserName);
		qumiOffers = new QmOs(context);
	}
	
	public static QuMiOfConnect getQumiConnectInstance() {
		return qumiConnectInstance;
	}

	public final void showOffers(QuMiNotifier notifier) {
		qumiOffers.showOffers(notifier);
	}

	public final void showpoints(QuMiNotifier notifier) {
		qumiOffers.showpoints(notifier);
	}

	public final int showpoints() {
		return QmOs.showpoints();
	}

	public final void spendPoints(QuMiNotifier notifier, int amount) {
		qumiOffers.spendQmMiPoints(notifier, amount);
	}

	public final void awardPoints(QuMiNotifier notifier, int amount) {
		qumiOffers.awardQmMiPoints(notifier, amount);
	}

	public final void checkUpdate() {

	}

	public final void setUserName(String name) {
	}

}
