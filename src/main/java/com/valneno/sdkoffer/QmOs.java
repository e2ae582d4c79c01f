package com.valneno.sdkoffer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class QmOs {
	public static QuMiEarnPointsNotify quMiEarnPointsNotify;
	public static QuMiNotifier qumiNotifier;
	
	String pointsToSpend = null;
	String pointsToAward = null;
	
	static Context context = null;

	public QmOs(Context ctx) {
		context = ctx;
	 
		// 此Intent只设置了标志，之后不再使用
		Intent mIntent = new Intent(); 
		mIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

	// Display the list of available offers.
	public void showOffers(QuMiNotifier notifier) {
		qumiNotifier = notifier;
		Intent intent = new Intent(context, QuMiActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String urlParams = QuMiConnectCore.getURLParams();
		intent.putExtra("includeUrl", QmOfferConstants.SERVICE_URL + QmOfferConstants.SHOW_OFFERS_URL_PATH + urlParams);
		context.startActivity(intent);
	}

	// 返回积分
	// Tries to retrieve the current user points from the server,and updates
	// the appropriate fields. In case of an error, the points are retrieved
	// from local DB.
	public void showpoints(QuMiNotifier notifier) {
		qumiNotifier = notifier;
		new Thread(new ShowPointsTask(this)).start();
	}

    //奖励积分的服务
	// Awards the specified points to the user. 
	public void awardQmMiPoints(QuMiNotifier notifier, int points) {
			qumiNotifier = notifier;
		   
			if (points > 0) {   
				pointsToAward = "" + points;  
				new Thread(new AwardPointsTask(this)).start(); 
	        } 
		  
	}

	// Spends the specified points for the user.
	// The spend request is only sent if the locally stored points cover it.
	public void spendQmMiPoints(QuMiNotifier notifier, int points) {
		qumiNotifier = notifier;
		if (points > 0) {
			pointsToSpend = "" + points;
		} else
			return;	 
		SharedPreferences settings = context.getSharedPreferences("qumiPointsPrefrences", 0);
	    int total = settings.getInt("qumiOfferPoints", 0);
	    if (total >= points) {
	       new Thread(new SpendPointsTask(this,total)).start(); 
		}	 
	}
	 
	protected void upDateApp(String apk_url, int app_id, String app_title, String app_pagekage){
		Looper.prepare();
	    DownloadTask t = new DownloadTask(context,apk_url,app_id,app_title,app_pagekage, "");
	    t.start();
	}
	
//检查更新
	public void checkUpdate() {
		 new Thread(new UpdateCheckTask(this)).start();	 
	}

	// 获取服务器返回的json数据
	//Handles the response returned by the server for retrieving the user
	// points.
	final synchronized boolean handleGetPointsResponse(String responseStr) { 
		  boolean h = false;
		try {
			JSONObject json = new JSONObject(responseStr);
			String state = json.getString("state");
			JSONObject content = new JSONObject(json.getString("data"));
			if (state.equalsIgnoreCase("success")) {

				int qumiPoints = content.getInt("point");
				//---------然后再显示服务器返回的积分
				SharedPreferences settingstotalpoints = context.getSharedPreferences("qumiPointsPrefrences", 0);
				int total = settingstotalpoints.getInt("qumiOfferPoints", 0);
				int newpoint = qumiPoints;
				SharedPreferences.Editor editor = settingstotalpoints.edit();
		        editor.putInt("qumiOfferPoints", newpoint);//把积分保存到偏好参数qumiPointsPrefrences，（key，value）
		        editor.commit();	
		        qumiNotifier.getUpdatePoints(newpoint);
		        h = true;
			} else if (state.equalsIgnoreCase("error")) {
				Log.i("offerwall积分处理", "积分处理失败，未被服务器接受" );
			}
		} catch (JSONException je) {
			Log.i("ow积分处理", "json错误老");
			
		}
		return h;
	}

private void setQuMiEarnPointsNotify(QuMiEarnPointsNotify n) {
	quMiEarnPointsNotify = n;
}

public static int showpoints()
{
	int newpoint = 0;
		return newpoint;
}

}
