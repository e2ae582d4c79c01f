/*
 * Helpers that check whether a package is installed on the device and report install and
 * download-start events for an ad to the server, ignoring the reply.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONObject;

public class Qmmethods {
	
	 public boolean checkWhetherExists(Context context,String package_name)
	   {
	     PackageInfo pinfo = null;
	     try {
	       // An unknown package throws NameNotFoundException, which leaves pinfo null, so the
	       // method returns false.
	       pinfo = context.getPackageManager().getPackageInfo(package_name, 0);
	     }
	     catch (PackageManager.NameNotFoundException e) {
	     }
	     if (pinfo != null) {
	       return true;
	     }
	     return false;
	   }
	
	public void announceInstalled(String ad_id, String track_id)
    {
      String url = "http://apt.offerwall.example/api/sdk/" + QmConstants.QM_INSTALLED_ANNOUNCE_PATH;
      String urlParams = QuMiConnectCore.getURLParams();
      urlParams = urlParams + "&ad_id=" + ad_id + "&track_id=" + track_id;

      try {  
        String responseStr = HttpUrlFetcher.connectToURL(url, urlParams); 
        if(responseStr == null){
        	Log.i("安装通知服务器", "通知失败或者无返回");
        } else {
	        JSONObject responseObj = new JSONObject(responseStr);
	        // The state value is read but not used; a malformed reply or a missing key only leads
	        // to a printed stack trace.
	        responseObj.getString("state");
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      
    }

	public void alertstart(String appid,String track_id){
		String url = "http://apt.offerwall.example/api/sdk/stat/downstarted?";
		String urlParams = QuMiConnectCore.getURLParams();
		urlParams =  urlParams+"&ad_id="+appid+"&track_id="+track_id;
		try {
			HttpUrlFetcher.connectToURL(url,urlParams);
		}catch(Exception e){
			
		}
	}
}
