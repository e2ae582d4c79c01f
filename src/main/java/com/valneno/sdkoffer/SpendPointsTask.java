/*
 * Background task that sends a spend request for offerWall.pointsToSpend; with no server response
 * it adds the amount to a pending-spend counter and deducts it from the cached balance.
 */
package com.valneno.sdkoffer;

import android.content.SharedPreferences;

class SpendPointsTask implements Runnable
{
  final QmOs offerWall;
  /**
   * Balance read by spendQmMiPoints before the task started; the offline deduction uses this
   * snapshot, not the currently stored value.
   */
  private final int total;
 
  SpendPointsTask(QmOs offerwall,int total)
  { 
 
      offerWall = offerwall; 
      this.total = total;
  } 
public void run() 
  {
		String serverUrl = "http://exp.offerwall.example/api/sdk/wallboard/point/spend?"; 
		String urlParams = QuMiConnectCore.getURLParams();
		urlParams += "&point=" + offerWall.pointsToSpend + "&";
		HttpUrlConnector urlConnector = new HttpUrlConnector();
		String result = urlConnector.connectToURL(serverUrl, urlParams);
		if (result != null) {
			offerWall.handleGetPointsResponse(result);
		} else {//服务器无响应时，记录待上报的积分并在本地扣除
	
			// 需要扣除的总积分
			SharedPreferences settings = QmOs.context.getSharedPreferences("qumiPointsPrefrences", 0);
	        // Running sum of spends that got no server response, e.g. 30 already pending plus a
	        // 20-point spend stores 50.
	        int total = settings.getInt("qumiOfPNeedtoann", 0);
	        total+=Integer.valueOf(offerWall.pointsToSpend);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putInt("qumiOfPNeedtoann", total);
	        editor.commit();  
	        
		
			  
			SharedPreferences settingsp = QmOs.context.getSharedPreferences("qumiPointsPrefrences", 0);
		    int settotal = settingsp.getInt("qumiOfferPoints", 0);
		    SharedPreferences.Editor editorp  = settingsp.edit();
		    // With a snapshot of 100 and a 40-point spend, 60 is stored and passed to the
		    // notifier.
		    editorp.putInt("qumiOfferPoints", this.total - Integer.valueOf(offerWall.pointsToSpend));
		    editorp.commit();
		    QmOs.qumiNotifier.getUpdatePoints(this.total - Integer.valueOf(offerWall.pointsToSpend));
		    
		}
		
  }
 
}
