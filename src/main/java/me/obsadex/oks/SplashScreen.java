/*
 * Splash screen that starts background work and then hands off to the next screen. onCreate runs a
 * plugin-change check and a proxy check on new threads, starts a PointsManager sync and
 * AlarmSetService. On Wi-Fi with ads allowed it shows a full-screen splash ad; otherwise it waits
 * 1.5 seconds before enterNextScreen. enterNextScreen opens GuidePage when the stored version code
 * differs from the resource value, and saves the new code so the guide appears once per version.
 * Otherwise it opens MainActivity.
 */
package me.obsadex.oks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import me.obsadex.oks.tools.NetUtils;
import me.obsadex.oks.tools.PluginStateChecker;
import me.obsadex.oks.tools.PointsManager;
import me.obsadex.oks.tools.PrefsStore;
import me.obsadex.oks.tools.alarm.AlarmSetService;

public class SplashScreen extends Activity {
	/**
	 * Static and replaced on each onCreate, so it is shared by every SplashScreen instance and
	 * handed to PluginStateChecker.
	 */
	public static Handler mainHandler;

	private int storedVersionCode;
	private int currentVersionCode;
	private String message;
	cn.domob.android.ads.DomobSplashAd splashAd;

	//进入下一页
	public final void enterNextScreen()
	{
		PrefsStore prefs=new PrefsStore(this);
		
		storedVersionCode=prefs.getVersionCode();
		// The resource is a string parsed as an integer; a non-numeric value throws
		// NumberFormatException.
		currentVersionCode=Integer.valueOf(getString(R.string.new_version_code));
		message=getString(R.string.new_version_message);
		
		Intent intent=new Intent();
		if(storedVersionCode!=currentVersionCode)
		{
			prefs.beginEdit();
			prefs.setVersionCode(currentVersionCode);
			prefs.commitChanges();
			intent.setClass(this, GuidePage.class);
		}
		else
			intent.setClass(this, MainActivity.class);
		
		startActivity(intent);

		// finish drops the splash from the back stack, so pressing back does not return to it.
		finish();
	}
	private PointsManager updater;
	public final void onSplashTimeout() {
		this.enterNextScreen();
	}

	public final void delayedEnter()
	{
		// The no-argument Handler binds to the calling thread's looper, so this must be called
		// from a thread that has one.
		new Handler().postDelayed(new EnterNextScreenRunnable(this), 1500);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		
		try{
			//插件状态检测
			mainHandler = new Handler();   	    
	    	NetUtils.pluginsChanged=false;
		    new Thread(new PluginStateChecker(this, mainHandler, new PluginsChangedRunnable(this), null)).start();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	    
		try {
			updater = new PointsManager(this);
			updater.startSync();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			if(NetUtils.getNetworkType(this).equals("WIFI")&&PointsManager.shouldShowAds(this))
			{
				splashAd=new cn.domob.android.ads.DomobSplashAd(this,"YOUR_DOMOB_PUBLISHER_ID","YOUR_DOMOB_PLACEMENT_ID",cn.domob.android.ads.DomobSplashAd.DomobSplashMode.DomobSplashModeFullScreen);
				splashAd.setSplashAdListener(new SplashAdListener(this));
				
				// A 1 ms delay shows the ad in a later main-loop pass rather than inside onCreate.
				new Handler().postDelayed(new ShowSplashAdRunnable(this), 1);
			}
			else
				this.delayedEnter();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		Intent intent = new Intent(this, AlarmSetService.class);
		startService(intent);

		new Thread(new ProxyCheckRunnable(this)).start();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
    }

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back presses are swallowed so the splash cannot be left early; other keys get the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
