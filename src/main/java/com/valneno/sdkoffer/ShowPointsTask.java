/*
 * Background task that asks the points server for the current balance and, if that fails, reports
 * the locally cached balance to the notifier instead.
 */
package com.valneno.sdkoffer;

import android.content.SharedPreferences;

class ShowPointsTask implements Runnable
{
	final QmOs offerWall;
	 
	
	ShowPointsTask(QmOs offerwall)
	    { 
	        offerWall = offerwall; 
	 
	    } 
		public void run()  
	    { 
			boolean needUpdatePoints = true;
			String serverUrlc = "http://exp.offerwall.example/api/sdk/wallboard/point/get?";
			String urlParams = QuMiConnectCore.getURLParams(); 
			HttpUrlConnector urlConnector = new HttpUrlConnector();
			String result = urlConnector.connectToURL(serverUrlc, urlParams);  
			if (result != null) {
				needUpdatePoints = !offerWall.handleGetPointsResponse(result);
			}
			// On success handleGetPointsResponse has already stored and reported the server
			// balance, so this fallback runs only on no response or a rejected one.
			if(needUpdatePoints){ 
 
			SharedPreferences settings = QmOs.context.getSharedPreferences("qumiPointsPrefrences", 0);
		    final int total = settings.getInt("qumiOfferPoints", 0);
		    QmOs.qumiNotifier.getUpdatePoints(total);
			} 
	    } 
}
