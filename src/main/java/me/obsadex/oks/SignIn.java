/*
 * Shows the progress of a sign-in run carried out by SignInService, talking to it only through
 * broadcasts. Commands go out on the signsrvaction action with an integer cmd extra. Results come
 * back on signactaction to a SignInCommandReceiver registered in onCreate and unregistered in
 * onDestroy. updateProgress turns a result Bundle into the counters, the three progress bars and
 * the action button label. A worker thread started in onCreate is paired with the running flag,
 * which is cleared when every task is signed or the activity is destroyed.
 */
package me.obsadex.oks;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adsmogo.adview.AdsMogoLayout;

import java.util.ArrayList;
import java.util.Iterator;

import me.obsadex.oks.tools.AdsMogoQuMiListener;
import me.obsadex.oks.tools.NetUtils;
import me.obsadex.oks.tools.PointsManager;
import me.obsadex.oks.tools.PromptUtils;
import me.obsadex.oks.tools.SignInService;

public class SignIn extends Activity implements View.OnClickListener {   
	TextView titleView;
	Button backButton;
	Button actionButton;

	TextView progressText;
	TextView titleText;
	TextView accountText;
	TextView successText;
	TextView failedText;
	
	/**
	 * Holds the three bars added in onCreate; updateProgress sets all of them to the same
	 * percentage.
	 */
	ArrayList progressBars;
	int shownBarIndex;

	Thread worker;
	/**
	 * Set true just before the worker starts, and set false in updateProgress once every task is
	 * signed and again in onDestroy.
	 */
	boolean running;
	
	/**
	 * Comes from the launching intent's tidStr extra. The literal BackFromNotificationBar makes
	 * onCreate paint progress from the intent instead of starting the service, and sendSignCommand
	 * forwards the string unchanged.
	 */
	String taskIds;
	
	private SignInCommandReceiver resultReceiver;
	private String unusedTag = null;
	Handler handler;
	
	AdsMogoLayout adView;
	
	public SignIn()
	{
		// new Handler() binds to the looper of the thread constructing the activity.
		this.handler = new ProgressAnimHandler(this);
	}

	/**
	 * Sends cmd 5, shows the progress panel, paints it from the intent's extras, then sends cmd 4.
	 * A missing extras Bundle makes updateProgress throw NullPointerException.
	 */
	private void handleIntent(final Intent intent) {
		sendStopCommand();
		showProgressView(true);
		updateProgress(intent.getExtras());
		sendRefreshCommand();
    }

	//刷新请求
	private void sendRefreshCommand() {
		Intent intent = new Intent("me.obsadex.oks.signsrvaction");
		intent.putExtra("cmd", 4);
		sendBroadcast(intent);
	}
	
	//停止请求
	private void sendStopCommand() {
		Intent intent = new Intent("me.obsadex.oks.signsrvaction");
		intent.putExtra("cmd", 5);
		sendBroadcast(intent);
	}
	
	final void openMainActivity()
	{
		Intent intent = new Intent(this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity in the task
		// rather than stacking another one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	//运行请求
	public final void sendSignCommand()
	{
		Intent intent = new Intent("me.obsadex.oks.signsrvaction");
		intent.putExtra("cmd", 1);
		intent.putExtra("tidStr", taskIds);
		sendBroadcast(intent);
	}
	
	//更新进度UI
	public final void updateProgress(final Bundle data) {   	
    	// Missing keys fall back to defaults; with no totalTaskNum the total counts as one, so an
    	// empty Bundle shows 0/1.
    	final int currentTaskNo = data.getInt("currentTaskNo", 0);
    	final int totalTaskNum = data.getInt("totalTaskNum", 1);
    	final int succeed = data.getInt("succeedNum", 0);
    	final int failed = data.getInt("failedNum", 0);
    	final int signed = data.getInt("signedNum", 0);
    	final String currentTaskTitle = data.getString("currentTaskTitle");
    	final String currentTaskUser = data.getString("currentTaskUser");
    	final String operationText;
    	
    	// Once every task is signed, the button takes the done label, which onClick compares
    	// against to choose between leaving and sending cmd -1.
    	if (signed == totalTaskNum) {
    		operationText = getString(R.string.sign_done);
    		running = false;
    	} else {
    		operationText = getString(R.string.sign_join);
    	}
    	
    	// An integer percentage rounded down, so 2 of 3 signed gives 200/3 = 66. The guard avoids
    	// dividing by zero when totalTaskNum arrives as 0.
    	final int percentLength = totalTaskNum == 0 ? 0 : (signed*100)/(totalTaskNum);
    	
    	final Iterator iter = progressBars.iterator();
    	while (iter.hasNext())
    	{
    		ProgressBar cur=(ProgressBar)iter.next();
    		cur.setProgress(percentLength);
    	}
    			
    	actionButton.setText(operationText);
    	progressText.setText(signed + "/" + totalTaskNum);
    	titleText.setText("标题："+currentTaskTitle);
    	accountText.setText("账号："+currentTaskUser);
    	successText.setText(String.valueOf(succeed));
    	failedText.setText(String.valueOf(failed));
    }

	//显示主UI
	public final void showProgressView(boolean yes)
	{
		// Exactly one of the progress panel and the empty tip is visible afterwards.
		LinearLayout mainView=findViewById(R.id.signIn_mainView);
		TextView tipsView=findViewById(R.id.signIn_empty);
		
		if(yes)
		{
			mainView.setVisibility(View.VISIBLE);
			tipsView.setVisibility(View.GONE);
			return;
		}
		else
		{
			mainView.setVisibility(View.GONE);
			tipsView.setVisibility(View.VISIBLE);
		}
	}
	
	//显示已签到
	public final void showAlreadySignedMessage() {
    	showProgressView(true);
    	PromptUtils.showShortToast(getApplicationContext(), "已有签到任务");
    	sendRefreshCommand();
    }
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.signIn_back:
			finish();
			break;
		case R.id.signIn_act:
			// The button's label is the only state checked. After completion it opens MainActivity
			// and closes this screen; otherwise it broadcasts cmd -1.
			if(actionButton.getText().equals(getString(R.string.sign_done)))
			{
				openMainActivity();
				finish();
			}
			else
			{
				Intent intent = new Intent("me.obsadex.oks.signsrvaction");
				intent.putExtra("cmd", -1);
				sendBroadcast(intent);
			}
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as this
		// activity instance.
		resultReceiver = new SignInCommandReceiver(this);
		IntentFilter filter = new IntentFilter();         
		filter.addAction("me.obsadex.oks.signactaction");   
		registerReceiver(resultReceiver, filter);
		
		titleView=findViewById(R.id.titleText);
		backButton=findViewById(R.id.signIn_back);
		actionButton=findViewById(R.id.signIn_act);
		
		progressText=findViewById(R.id.signIn_progText);
		titleText=findViewById(R.id.signIn_title);
		accountText=findViewById(R.id.signIn_account);
		successText=findViewById(R.id.signIn_video_success);
		failedText=findViewById(R.id.signIn_view_failed);
		
		progressBars=new ArrayList();
		progressBars.add(findViewById(R.id.signIn_pro1));
		progressBars.add(findViewById(R.id.signIn_pro2));
		progressBars.add(findViewById(R.id.signIn_pro3));
		shownBarIndex=0;
		
		running=true;
		// The worker starts before the intent is examined, with running already true.
		worker=new Thread(new ProgressTickRunnable(this));
		worker.start();

		backButton.setVisibility(View.VISIBLE);
		titleView.setText(getString(R.string.signin_label));
		backButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);

		Intent cur=getIntent();
		taskIds = cur.getStringExtra("tidStr");
		
    	// taskIds is null when the intent lacks tidStr, and equals then throws
    	// NullPointerException. Any other value starts SignInService.
    	if(taskIds.equals("BackFromNotificationBar"))
		{
		    this.handleIntent(cur);
		}
    	else
    	{
    		Intent service = new Intent(this, SignInService.class);
			startService(service);
    	}
				
    	try {
			// An ad is added only on Wi-Fi when PointsManager allows it; any exception is printed
			// and the screen carries on without an ad.
			if (NetUtils.getNetworkType(this).equals("WIFI")&&PointsManager.shouldShowAds(this))
			{
				adView = new AdsMogoLayout(this,"YOUR_ADSMOGO_APP_KEY");
				
				adView.setAdsMogoListener(new AdsMogoQuMiListener());
				
				LinearLayout adlayout=findViewById(R.id.signIn_adLayout);
				adlayout.addView(adView);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		this.unregisterReceiver(this.resultReceiver);
		running = false;

		if(adView!=null)
		{
			// adView is set only when the Wi-Fi check in onCreate passed, which is why it is
			// checked for null here.
			adView.clearThread();
		}
		
        super.onDestroy(); 
	}
	
	@Override
	protected void onNewIntent(final Intent intent) {
		// A new intent reaching the existing instance repaints the panel the same way a
		// notification launch does in onCreate.
		this.handleIntent(intent);
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		//暂停请求
		Intent intent = new Intent("me.obsadex.oks.signsrvaction");
		// Each pause sends cmd 3 and ends the analytics session.
		intent.putExtra("cmd", 3);
		sendBroadcast(intent);
		
		com.umeng.analytics.MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// cmd 4 is sent before cmd 5 here, the reverse of handleIntent's order.
		this.sendRefreshCommand();
		this.sendStopCommand();
		
		com.umeng.analytics.MobclickAgent.onResume(this);
		
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
