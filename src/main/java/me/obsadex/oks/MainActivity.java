/*
 * Serves as the home screen. On creation it registers a receiver for the update-service action,
 * binds the update service and resets the daily task counters. It then builds the side menu and
 * routes every button to one click handler. Each resume re-reads the database to count the tasks
 * still due today and collects their ids into a comma-separated list, which the sign-in button
 * passes on to SignIn. The package-visible update methods (dialog, popup, progress) and the
 * updateService field are reached from the helper objects this activity hands itself to.
 */
package me.obsadex.oks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;

import me.obsadex.oks.tools.FastProgressBar.CustomProgressBar01;
import me.obsadex.oks.tools.NetUtils;
import me.obsadex.oks.tools.OksDatabaseHelper;
import me.obsadex.oks.tools.PointsManager;
import me.obsadex.oks.tools.PromptUtils;
import me.obsadex.oks.tools.UpdateService;

public class MainActivity extends Activity implements View.OnClickListener {
	/**
	 * taskCount is the number of installed tasks still below their daily limit. loadTaskCounts
	 * sets it and updateSignInLabel shows it.
	 */
	int taskCount, progressValue;
	SQLiteDatabase db;
	OksDatabaseHelper dbHelper;
	SlidingMenu slidingMenu;
	PopupWindow downloadPopup;

	FeedbackAgent feedbackAgent;

	Button menuButton, taskManageButton, successRecordButton, failedRecordButton, signInButton,
			manualSignInButton, guideButton, feedbackButton, forceUpdateButton, scanPluginButton,
			adWallButton, settingButton, aboutButton, exitButton;
	TextView titleView;
	CustomProgressBar01 progressBar;

	private UpdateCommandReceiver updateReceiver;
	String channel;
	UpdateService updateService;
	int latestVersionCode;
	/**
	 * manualCheck is set true whenever a forced update check is started from the button or the options
	 * menu. serviceBound guards the unbind in onDestroy, so unbindService runs only when this flag
	 * says a bind is in place.
	 */
	boolean manualCheck, serviceBound;
	/**
	 * Comma-separated ids of the tasks still due today, rebuilt on each resume and sent to SignIn
	 * as the "tidStr" extra. It becomes an empty string when no task is due.
	 */
	String tidList;
	/**
	 * Time of the last back press that only showed the exit hint. Its zero start means the first
	 * press is always outside the two-second window.
	 */
	private long lastBackPressTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mode_list);
		// Runs before any setup, so a launch carrying EXIT_PROGRAM=1 finishes at once. finish()
		// does not return early, so the rest of onCreate still runs.
		handleExitIntent(getIntent());

		// Registration here is paired with unregisterReceiver in onDestroy, and only the
		// update-service action is let through the filter.
		updateReceiver = new UpdateCommandReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("me.obsadex.oks.updatesrvaction");
		registerReceiver(updateReceiver, filter);
		manualCheck = false;
		serviceBound = false;
		// serviceConnection is a field initialiser, so it is already non-null here, before the
		// rest of onCreate runs.
		bindService(new Intent(this, UpdateService.class), serviceConnection,
				Context.BIND_AUTO_CREATE);

		dbHelper = new OksDatabaseHelper(this);
		// The daily reset runs before onResume first queries the task tables, so the first count
		// sees the reset values.
		dbHelper.resetDailyTasks();

		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.j();
		slidingMenu.setShadowDrawable(R.drawable.shadowleft);
		slidingMenu.i();
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(R.layout.layout_menu_list);

		titleView = findViewById(R.id.titleText);
		menuButton = findViewById(R.id.menuButton);
		taskManageButton = findViewById(R.id.btnTaskManage);
		successRecordButton = findViewById(R.id.btnSuccesRecord);
		failedRecordButton = findViewById(R.id.btnFailedRecord);
		signInButton = findViewById(R.id.btnSignIn);
		manualSignInButton = findViewById(R.id.btnManualSignIn);
		guideButton = findViewById(R.id.btnGuideManual);
		feedbackButton = findViewById(R.id.btnFeedBack);
		forceUpdateButton = findViewById(R.id.btnForceUpdate);
		scanPluginButton = findViewById(R.id.btnScanPlugin);
		adWallButton = findViewById(R.id.btnADWall);
		settingButton = findViewById(R.id.btnSetting);
		aboutButton = findViewById(R.id.btnAbout);
		exitButton = findViewById(R.id.btnExit);
		menuButton.setVisibility(View.VISIBLE);

		titleView.setText(getString(R.string.app_name));
		menuButton.setOnClickListener(this);
		taskManageButton.setOnClickListener(this);
		successRecordButton.setOnClickListener(this);
		failedRecordButton.setOnClickListener(this);
		signInButton.setOnClickListener(this);
		manualSignInButton.setOnClickListener(this);
		guideButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		forceUpdateButton.setOnClickListener(this);
		scanPluginButton.setOnClickListener(this);
		adWallButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		aboutButton.setOnClickListener(this);
		exitButton.setOnClickListener(this);

		// pluginsChanged is static. Clearing it before the scan makes the automatic plugin scan run
		// once each time the flag is raised, not on every recreation of this activity.
		if (NetUtils.pluginsChanged) {
			NetUtils.pluginsChanged = false;
			try {
				new PluginLoadTask(this, this).execute(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		channel = NetUtils.getUmengChannel((Context) this);

		PointsManager.initQuMi(this);
		PointsManager.connectByChannel(this);

		// Warns once per creation when the cmwap access point is active, because the message says
		// sign-ins fail more often there.
		if (NetUtils.isCmwapNetwork(this.getApplicationContext()))
			PromptUtils.showLongToast(this, "当前接入点为cmwap，失败率将较高，请换为cmnet或3G、WiFi");
		this.feedbackAgent = new FeedbackAgent(this);
		feedbackAgent.sync();
	}

	/**
	 * Built with this activity at construction time, so the same connection object is used for
	 * bindService in onCreate and unbindService in onDestroy.
	 */
	ServiceConnection serviceConnection = new MainServiceConnection(this);

	/**
	 * Starts the same plugin scan as the automatic one in onCreate. It is package-visible so a
	 * manual rescan can call it.
	 */
	void startPluginScan() {
		new PluginLoadTask(this, this).execute(this);
	}

	/**
	 * progressBar exists only after showDownloadPopup has inflated the popup. Progress reported
	 * before that is dropped.
	 */
	void setDownloadProgress(int progress) {
		if (progressBar != null)
			progressBar.setProgress(progress);
	}

	/**
	 * A null info becomes an empty suffix, so the message never ends in "null". The dialog cannot
	 * be cancelled, so the user must choose either to upgrade or to stop prompting for this
	 * version.
	 */
	void showUpdateDialog(String updateInfo) {
		String info = updateInfo == null ? "" : updateInfo;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("升级提示")
				.setMessage("检测到主程序有新版本啦，赶快升级吧~" + info)
				.setCancelable(false)
				.setPositiveButton("升级", new MainUpdateConfirmListener(this))
				.setNegativeButton("本版不再提示", new MainCancelUpdateListener(this));
		builder.create().show();
	}

	/**
	 * Shows a focusable popup that fills the screen over a transparent background. It keeps the
	 * popup's progress bar so setDownloadProgress can update it, and gives the popup's button its
	 * own listener.
	 */
	void showDownloadPopup() {
		View popupView = getLayoutInflater().inflate(R.layout.popup_download, null);
		downloadPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		downloadPopup.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		downloadPopup.setAnimationStyle(R.style.PopupAnimation);
		downloadPopup.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.CENTER, 0, 0);
		progressBar = popupView.findViewById(R.id.downloadProgress);
		popupView.findViewById(R.id.mTskAAdd_winCancelBtn)
				.setOnClickListener(new MainDownloadDismissListener(this));
	}

	/**
	 * With taskCount 3 the label reads 一键签到(3). At zero the count is left out.
	 */
	public final void updateSignInLabel() {
		if (this.taskCount > 0)
			signInButton.setText("一键签到(" + this.taskCount + ")");
		else
			signInButton.setText("一键签到");
	}

	/**
	 * A missing extra defaults to 0, so only an explicit 1 closes the activity. It is used both
	 * for the launch intent and for intents delivered to a running instance.
	 */
	private void handleExitIntent(Intent intent) {
		int exitProgram = intent.getIntExtra("EXIT_PROGRAM", 0);
		if (exitProgram == 1)
			this.finish();
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		// One handler serves every button. An id that matches no case falls to default and does
		// nothing.
		switch (view.getId()) {
			case R.id.menuButton:
				slidingMenu.toggle();
				break;
			case R.id.btnTaskManage:
				intent = new Intent(this, ManageTask.class);
				startActivity(intent);
				break;
			case R.id.btnSuccesRecord:
				intent = new Intent(this, ShowTaskListActivity.class).putExtra("state", 1);
				startActivity(intent);
				break;
			case R.id.btnFailedRecord:
				intent = new Intent(this, ShowTaskListActivity.class).putExtra("state", -1);
				startActivity(intent);
				break;
			case R.id.btnGuideManual:
				intent = new Intent(this, GuideManual.class);
				startActivity(intent);
				break;
			case R.id.btnFeedBack:
				feedbackAgent.startFeedbackActivity();
				break;
			case R.id.btnADWall:
				intent = new Intent(this, ADWall.class);
				startActivity(intent);
				break;
			case R.id.btnSetting:
				intent = new Intent(this, Setting.class);
				startActivity(intent);
				break;
			case R.id.btnAbout:
				intent = new Intent(this, About.class);
				startActivity(intent);
				break;
			case R.id.btnForceUpdate:
				// Marks an update as in progress before the service starts its check thread.
				// The options-menu entry repeats the same two steps.
				manualCheck = true;
				updateService.checkUpdate();
				break;
			case R.id.btnExit:
				NetUtils.exitProgram(this);
				break;
			case R.id.btnSignIn:
				intent = new Intent(this, SignIn.class);
				// Sends the ids from the last loadTaskCounts, so the list is only as fresh as the
				// last onResume.
				intent.putExtra("tidStr", tidList);
				startActivity(intent);
				break;
			case R.id.btnManualSignIn:
				intent = new Intent(this, ShowTaskListActivity.class).putExtra("state", 0);
				startActivity(intent);
				break;
			case R.id.btnScanPlugin:
				// The rescan runs only after the user confirms. The cancel button is given no
				// listener.
				PromptUtils.showConfirmDialog(this, "扫描插件",
						"当软件自动扫描插件得到的信息不正确时，可使用此功能强制更新插件信息。",
						"扫描", "取消", new ScanPluginConfirmListener(this), null);
				break;
			default:
				break;
		}
	}

	/**
	 * Runs two queries, each on its own read handle that is closed afterwards. The first joins
	 * site and task for installed plugins where today's run count is below the site limit, ordered
	 * by the user's sort. For example, a task with daytimes 1 against site times 2 counts, while
	 * one with 2 against 2 does not. The second counts every installed task and reports the total
	 * under "total_task_nums".
	 */
	public final void loadTaskCounts() {
		this.db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM site,task WHERE task.daytimes<site.times AND site.packname=task.packname AND installed=1 ORDER BY task.sort ASC",
						null);
		this.taskCount = cursor.getCount();

		ArrayList<Integer> tids = new ArrayList<Integer>();
		// On an empty result the loop is skipped, tids stays empty and tidList becomes "".
		if (taskCount > 0)
			while (cursor.moveToNext())
				// task id column of the joined row
				tids.add(cursor.getInt(11));
		this.tidList = TextUtils.join(",", tids);
		cursor.close();
		db.close();

		this.db = dbHelper.getReadableDatabase();
		cursor = db.rawQuery("SELECT * FROM site,task WHERE site.packname=task.packname AND installed=1", null);
		MobclickAgent.onEvent(this, "total_task_nums", String.valueOf(cursor.getCount()));
		cursor.close();
		db.close();
	}

	@Override
	protected void onDestroy() {
		// Releases things in reverse order of setup: the helper, then the receiver registered in
		// onCreate, then the service binding if serviceBound is set.
		dbHelper.close();
		unregisterReceiver(updateReceiver);
		if (serviceBound)
			unbindService(serviceConnection);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_exit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menuForceUpdate:
				manualCheck = true;
				updateService.checkUpdate();
				break;
			case R.id.menuFeedBack:
				feedbackAgent.startFeedbackActivity();
				break;
			case R.id.menuADWall:
				Intent adIntent = new Intent(this, ADWall.class);
				startActivity(adIntent);
				break;
			case R.id.menuSetting:
				Intent settingIntent = new Intent(this, Setting.class);
				startActivity(settingIntent);
				break;
			case R.id.menuAbout:
				Intent aboutIntent = new Intent(this, About.class);
				startActivity(aboutIntent);
				break;
			case R.id.menuExit:
				NetUtils.exitProgram(this);
				break;
		}
		// Every item is reported as handled, including ids that match no case.
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Handles intents sent to an instance that is already running, such as an exit request.
		handleExitIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two presses within 2000 ms exit the program. A first press, or one more than 2000 ms
		// after the last, shows a hint, records the time and consumes the event. For example,
		// presses at t and t+1500 exit, but presses at t and t+2500 only show the hint again.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				if (!slidingMenu.isMenuShowing())
					slidingMenu.toggle();
				PromptUtils.showShortToast(this, "再按一次返回键退出程序");
				lastBackPressTime = System.currentTimeMillis();
				return true;
			}
			else
				NetUtils.exitProgram(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the label after returning from other screens.
		// updateSignInLabel must follow loadTaskCounts because it reads taskCount.
		loadTaskCounts();
		updateSignInLabel();
		MobclickAgent.onResume(this);
	}
}
