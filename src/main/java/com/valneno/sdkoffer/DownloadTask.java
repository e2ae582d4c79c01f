/*
 * Downloads an APK over HTTP on its own thread, shows its progress in a status bar notification
 * and then hands the file to the system package installer. The constructor picks the save folder
 * and posts a first notification keyed by the ad id. run() starts a once-a-second timer that reads
 * the shared progress field while the download loop updates it. After the loop, progress is set to
 * 100, which lets the timer stop itself. onDownSucc then reports the download, and down records
 * the finish time, opens the installer and marks the package.
 */
package com.valneno.sdkoffer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 通知栏显示进度
 * 启动下载好后的应用
 */

public class DownloadTask extends Thread {
	// 通知栏
	Notification notification;
	PendingIntent pendingIntent;
	NotificationManager notificationManager;
	/**
	 * Download percentage from 0 to 100; the download loop writes it and the notification timer
	 * thread reads it each second.
	 */
	int progress;
	private String apkUrl;
	/**
	 * Folder for the APK, set in the constructor: the external storage root when it is mounted,
	 * else the app's internal files folder.
	 */
	private String filesavepath = "";
	private String downFilePath;
	String appIdDown;
	Context mydownc;
	private String displayAdURLParams;
	private Qmmethods qumethod;
	String mnappNamed;
	private String mPackagenamed;
	private Timer timer1;

	

	/**
	 * Passed to the download announcement and the install or activation checks as track_id.
	 */
	private String trackId;

	public DownloadTask(Context mdownc, String url, int appId, String nappNamed, String Packagenamed, String trackId) {
		this.apkUrl = url;
		this.appIdDown = appId + "";
		// The URL parameters are read once here, so every later announcement from this task reuses
		// them.
		this.displayAdURLParams = QuMiConnectCore.getURLParams();
		this.progress = 0;
		this.qumethod = new Qmmethods();
		this.mnappNamed = nappNamed;
		this.mPackagenamed = Packagenamed;
		this.mydownc = mdownc;
		this.trackId = trackId;

		// 检查SD卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (sdCardExist) {
			File sdDir = Environment.getExternalStorageDirectory();// 获取根目录
			this.filesavepath = sdDir.getAbsolutePath();

		} else {
			filesavepath = this.mydownc.getFilesDir().getPath();
		}

		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.tickerText = "下载";
		// An intent with no target or action is wrapped only so the notification has a content
		// intent.
		Intent notificationIntent = new Intent();
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		pendingIntent = PendingIntent.getActivity(this.mydownc, 0, notificationIntent, 0);

		notificationManager = (NotificationManager) this.mydownc.getSystemService(Context.NOTIFICATION_SERVICE);
		notification.setLatestEventInfo(this.mydownc, "准备下载", "接收数据中,即将下载" + this.mnappNamed, pendingIntent);
		
		// The ad id, turned back into an int, is the notification id, so each progress update and
		// the cancel on error act on this same notification.
		notificationManager.notify(Integer.valueOf(this.appIdDown), notification);

	}

	private void down() {
		AppStatsStore sa = new AppStatsStore(mydownc, "qumiAppStats");
		// The finish time goes under the app name plus dFinishTime in the qumiAppStats store, next
		// to the start time written in run().
		sa.putLong(this.mnappNamed + "dFinishTime", System.currentTimeMillis());
		this.openApk();
		
		AppStatsStore sharedPreferencess = new AppStatsStore(mydownc, "qumiads");
		// Marks the package with 1 under the key in plus the package name once the installer has
		// been opened.
		sharedPreferencess.putInt("in"+mPackagenamed, 1);
		

	}

	private void onDownSucc() {
		try {

			// The response is ignored and errors are only printed, so down() runs after this
			// whether or not the server was reached.
			HttpUrlFetcher.connectToURL(QmConstants.QM_SERVICE_URL + QmConstants.QM_DOWNSUCCESS_ANNOUNCE_PATH, this.displayAdURLParams + "&ad_id=" + this.appIdDown+"&track_id="+this.trackId);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void openApk() {
		File apkFile = new File(filesavepath + File.separator + this.mnappNamed + ".apk");
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setAction(Intent.ACTION_VIEW);
		// The view intent with the package-archive MIME type hands the file to the system
		// installer; FLAG_ACTIVITY_NEW_TASK is needed when the context is not an activity.
		intent.setDataAndType(Uri.fromFile(new File(filesavepath + File.separator + this.mnappNamed + ".apk")), "application/vnd.android.package-archive");
		this.mydownc.startActivity(intent);
		// If the package is already present, the install is announced at once. Otherwise a
		// BannerActivationCheck runs first after 10 s and then every 20 s (2000 * 10 ms), and it
		// is handed its own timer.
		if (qumethod.checkWhetherExists(mydownc, this.mPackagenamed)) {
			qumethod.announceInstalled(this.appIdDown,this.trackId);
		} else {
			timer1 = new Timer();
			timer1.schedule(new BannerActivationCheck(mydownc, this.mnappNamed, this.appIdDown, this.trackId, timer1, this.mPackagenamed), 10 * 1000, 2000 * 10);
		}
	}

	Timer timerDownLoadThread = new Timer();
	boolean tmpCount = true;
	/**
	 * Both handlers are created while the constructor runs, so they post to the looper of the
	 * thread that built the task, not to this download thread.
	 */
	Handler messageHandler = new Handler();
	
	
	Handler DAhandler = new Handler();
	
	 final Runnable mMakeNotice = new Runnable()
	   {
	   public void run()   
	   {
		   Toast.makeText(mydownc, "应用已经开始下载", Toast.LENGTH_LONG).show();
	   }
	   };

	@Override
	public void run() {

		// The toast is posted through the handler because a Toast needs a looper thread, and the
		// download thread has none.
		messageHandler.post(mMakeNotice);
		// Every second from now on, this alternates two and three trailing dots and rewrites the
		// notification with the current percent. It cancels itself once progress reads 100.
		timerDownLoadThread.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 0;

				if (tmpCount) {
					tmpCount = false;
					msg.obj = progress + "..";
				} else {
					tmpCount = true;
					msg.obj = progress + "...";
				}

				DAhandler.sendMessage(msg);

				switch (msg.what) {
				case 0:
					notification.setLatestEventInfo(mydownc, "正在下载 " + mnappNamed + ".apk", "下载已经完成:" + progress + "%", pendingIntent);
					notificationManager.notify(Integer.valueOf(appIdDown), notification);
					break;
				case 1:
					Toast.makeText(mydownc, "下载完成,现在可以免费体验", Toast.LENGTH_LONG).show();
					break;

				}

				if (progress == 100) {
					timerDownLoadThread.cancel();
					DAhandler.sendEmptyMessage(1);
				}

			}
		}, 0, 1000);

		AppStatsStore sa = new AppStatsStore(mydownc, "qumiAppStats");
		// Records that this app's download started: 1 under the app name, and the start time under
		// the name plus dStart.
		sa.putInt(this.mnappNamed + "", 1);
		sa.putLong(this.mnappNamed + "dStart", System.currentTimeMillis());

		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(apkUrl);
		HttpResponse response;

		try {
			response = client.execute(get);
			HttpEntity entity = response.getEntity();

			// The content length is -1 when the server does not send it; progress then stays 0
			// until it is set to 100 after the loop.
			long length = entity.getContentLength();
			InputStream is = entity.getContent();
			FileOutputStream fileOutputStream = null;
			if (is != null) {
				File file = new File(filesavepath + File.separator + this.mnappNamed + ".apk");

				if (!file.exists()) {
					File fo = new File(mydownc.getFilesDir().getPath());
					fo.mkdirs();
				}

				// Creates or touches an empty file of the same name in the app's internal files
				// folder, opened in world-readable mode and closed at once; the data itself goes
				// to the file below.
				this.mydownc.openFileOutput(this.mnappNamed + ".apk", Context.MODE_WORLD_READABLE | Context.MODE_APPEND).close();

				fileOutputStream = new FileOutputStream(file);
				byte[] readByte = new byte[1024];
				int count;
				int downloaded = 0;

				try {
					while ((count = is.read(readByte)) != -1) {
						fileOutputStream.write(readByte, 0, count);
						downloaded += count;
						if (length > 0) {
							// For example, 512000 of 2048000 bytes gives 100.0 * 512000 / 2048000
							// = 25; the float math keeps integer division from giving 0 until the
							// end.
							progress = (int) (100.0F * downloaded / length);
						}
					}
				} finally {
					fileOutputStream.close();
				}
			}
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}

			// Setting 100 lets the timer's next tick stop itself; the server is told of the
			// download before the installer is opened.
			this.progress = 100;

			DownloadTask.this.onDownSucc();
			DownloadTask.this.down();

		} catch (IOException e) {
			// When the request or the write fails, the ticker stops and the notification is
			// removed, so no stale progress stays visible.
			Log.i("IOException", "IOExceptiona upgrading");
			timerDownLoadThread.cancel();
			notificationManager.cancel(Integer.valueOf(appIdDown));
		}
	}
}
