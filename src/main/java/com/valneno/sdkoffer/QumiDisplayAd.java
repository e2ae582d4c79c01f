/*
 * Fetches one banner ad from the ad server on a worker thread, turns the JSON reply into a View
 * whose background is the ad picture, and hands that view to a DisplayAdNotifier. getDisplayAd
 * sets displayAdURLParams and the notifier, then buildResponse parses the reply, loads the picture
 * through getHttpBitmap and schedules the next request. Once the view is laid out, ondispsucc
 * reports the display. A click reports through onAdClicked and then either asks to download
 * (downFrUrl, then downFile) or opens the target page (jumpToUrl). The report methods read
 * displayAdURLParams and adView, so they depend on getDisplayAd and buildResponse having run
 * first.
 */
package com.valneno.sdkoffer;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QumiDisplayAd {

	private HttpUrlFetcher qumiURLConnection = null;
	private Notification notification;
	private NotificationManager notificationManager;

	private PendingIntent pendingIntent;
	/**
	 * Static, so at most one receiver is registered for the whole process, whichever instance
	 * created it last.
	 */
	private static PackageAddedReceiver pingbackReceiver;
	Context ctx;
	String displayAdURLParams;
	DisplayAdNotifier displayAdNotifier;
	View adView;

	String TAG = "qumidisplayad";
	private static String TEMP_STORAGE_PATH_DIR = "/qumi/";
	private String tempStoragePathFile = null;
	private Timer timeThread;
	Timer timer1;

	public QumiDisplayAd(Context context) {
		this.ctx = context;
		qumiURLConnection = new HttpUrlFetcher();

		// one receiver for the app, replaced with each new display ad
		if (pingbackReceiver != null)
			ctx.getApplicationContext().unregisterReceiver(pingbackReceiver);
		// Registration and unregistration both go through the application context, so the receiver
		// registered by a previous instance can be removed here.
		pingbackReceiver = new PackageAddedReceiver(ctx.getApplicationContext());
		IntentFilter ady = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		ady.addDataScheme("package");
		ctx.getApplicationContext().registerReceiver(pingbackReceiver, ady);

		// status bar notification
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.tickerText = "下载";

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// The wrapped intent names no component and only reorders an existing activity to the
		// front, so tapping the notification opens nothing new.
		pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
		notificationManager = (NotificationManager) ctx
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void getDisplayAd(DisplayAdNotifier notifier) {
		displayAdNotifier = notifier;
		// The parameters are captured on the calling thread before the worker starts, and the
		// click and display reports reuse them later.
		displayAdURLParams = QuMiConnectCore.getURLParams();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response;
				// Only the mode parameter differs between the two branches: "test" when
				// QuMiConnectCore.tMode is set, "deploy" otherwise.
				if (QuMiConnectCore.tMode) {
					response = HttpUrlFetcher.connectToURL(
							"http://api.adserver.example/api/sdk/ad/get?",
							displayAdURLParams + "&mode=test");
				} else {
					response = HttpUrlFetcher.connectToURL(
							"http://api.adserver.example/api/sdk/ad/get?",
							displayAdURLParams + "&mode=deploy");
				}
				// Both failure callbacks and the success callback inside buildResponse run on this
				// worker thread, not the UI thread.
				if (response == null || response.length() == 0) {
					displayAdNotifier
							.getDisplayAdResponseFailed("Network error.");
				} else {
					boolean success = buildResponse(response);
					if (!success) {
						displayAdNotifier
								.getDisplayAdResponseFailed("No ad to display.");
					}
				}
			}
		}).start();
	}

	/**
	 * when set, a new ad request is scheduled after every response
	 */
	public static boolean autoRefresh = true;
	/**
	 * Holds the pending refresh; buildResponse cancels any earlier one before scheduling a new
	 * one, so one instance keeps at most one refresh pending.
	 */
	Timer timer;

	/**
	 * These match the numeric click_event values in the server reply: 1 opens a page and 2 offers
	 * a download.
	 */
	private static final int click_jump = 1;
	private static final int click_down = 2;

	/**
	 * Returns true only when the reply's state is "success" and every required data field is
	 * present. Any missing field or non-numeric int makes the JSON call throw, which lands in the
	 * catch and yields false.
	 */
	final boolean buildResponse(String response) {
		boolean success = false;
		String picurl = null;
		String targeturl = null;
		String appname = null;
		String acadid = null;
		int clickEvent = click_jump;
		String trackId;
		String pname = null;

		try {
			JSONObject json = new JSONObject(response);
			String state = json.getString("state");

			if (state.equalsIgnoreCase("success")) {
				// The "data" member is read as a string and parsed a second time, so the server
				// sends the ad as nested JSON text.
				JSONObject data = new JSONObject(json.getString("data"));
				picurl = data.getString("picture_url");
				targeturl = data.getString("target_url");
				appname = data.getString("app_name");
				acadid = data.getString("ad_id");
				// The value is discarded; the call only makes a missing or non-numeric
				// layout_format fail the whole parse.
				data.getInt("layout_format");
				clickEvent = data.getInt("click_event");// 1jump 2download
				trackId = data.getString("track_id");
				pname = data.getString("package_name");

				// 保存参数 ban 表示AdId="ban"+packagename bant表示track="bant"+packagename
				AppStatsStore mBannerStore = new AppStatsStore(ctx, "qumibannerid");
				// The keys are built from the package name, e.g. package "com.a" stores the ad id
				// under "bancom.a" and the track id under "bantcom.a".
				mBannerStore.putValue("ban" + pname, acadid);
				mBannerStore.putValue("bant" + pname, trackId);

				Bitmap image = getHttpBitmap(picurl);
				adView = new View(ctx);
				ViewGroup.LayoutParams layoutParams;
				// Without a picture, the view falls back to content width and a height of 50
				// pixels; otherwise it takes the bitmap's exact pixel size.
				if (image == null) {
					layoutParams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, 50);
				} else {
					layoutParams = new ViewGroup.LayoutParams(
							image.getWidth(), image.getHeight());
				}
				adView.setLayoutParams(layoutParams);
				BitmapDrawable mbitmapdrawable = new BitmapDrawable(image);
				adView.setBackgroundDrawable(mbitmapdrawable);
				// Final copies are needed because the anonymous Runnable and click listener below
				// capture them.
				final String adid = acadid;
				final String appName = appname;
				final int clickevent = clickEvent;
				final String adClickURL = targeturl;
				final String mPackageName = pname;
				final String trackid = trackId;
				// reported once the view is attached and laid out, so its position is known
				adView.post(new Runnable() {
					public void run() {
						ondispsucc(adid, trackid);
					}
				});
				adView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The click is reported before the action is chosen, so every click is
						// reported, including one whose click_event is neither 1 nor 2.
						onAdClicked(adid, trackid);

						if (clickevent == click_down) {
							downFrUrl(adClickURL, appName, adid, trackid,
									mPackageName);
						} else if (clickevent == click_jump) {
							jumpToUrl(adClickURL, appName, adid, trackid);
						} else {
							QuMiLog.i("广告类型", "非跳转非打开网页");
						}
					}
				});
				QuMiLog.i(TAG, "notify displayAdNotifier");
				displayAdNotifier.getDisplayAdResponse(adView);
				success = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			QuMiLog.i(TAG, "解析请求失败");
			success = false;
		}

		// This block runs on success, on a non-success state and after a parse failure alike, so
		// polling continues even while no ad is returned.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (autoRefresh && timer == null) {
			QuMiLog.i(TAG, "will refresh banner ad in 15s...");
			timer = new Timer();
			// The delay is 20 * 1000 = 20000 ms. The task calls getDisplayAd again, which reaches
			// this method and schedules the following refresh.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					QuMiLog.i(TAG, "refreshing banner ad..."
							+ "now");
					getDisplayAd(displayAdNotifier);
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
			}, 20 * 1000);

		}

		QuMiLog.i(TAG, "return: " + success);
		return success;
	}

	/**
	 * Posts a "preparing" notification, then starts the download, both under one integer id.
	 */
	@SuppressWarnings("deprecation")
	final void downFile(final String url, final String packageName,
			final String advertiseId, final String appName, final String trackId) {
		Handler handler = new Handler();
		notification.setLatestEventInfo(ctx, "准备下载", "接收数据中,"
				+ "即将下载" + appName, pendingIntent);
		// The ad id string is parsed as an integer and used as the notification id, so a
		// non-numeric ad id throws NumberFormatException here.
		notificationManager.notify(Integer.valueOf(advertiseId), notification);

		// DownloadTask receives the same integer id used for the notification just posted.
		new DownloadTask(this.ctx, url, Integer.valueOf(advertiseId), appName,
				packageName, trackId).start();
	}

	/**
	 * 
	 * @param adClickURL
	 * @param appName
	 * @param advertiseId
	 * @param trackId
	 * @param mPackageName
	 *            下载类广告的交互
	 */
	final void downFrUrl(final String adClickURL, final String appName,
			final String advertiseId, final String trackId,
			final String mPackageName) {
		// The dialog is built on AdView.ctx, not on this instance's ctx, and the download starts
		// only from the positive button.
		if (adClickURL != null) {
			new AlertDialog.Builder(AdView.ctx)
					.setTitle("应用下载")
					.setMessage("免费体验应用:" + appName + "!")
					.setPositiveButton("下载",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									downFile(adClickURL, mPackageName,
											advertiseId, appName, trackId);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									QuMiLog.i(TAG, "用户取消下载");
								}
							}).create().show();
		}
	}

	/*
	 * opens the target url in QuMiActivity
	 */
	private void jumpToUrl(String targeturl, String appname, String adId,
			String trackId) {
		if (targeturl != null) {
			Intent addIntent = new Intent(ctx, QuMiActivity.class);
			// Starting an activity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK, and ctx may be the application context.
			addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			addIntent.putExtra("includeUrl", targeturl);
			ctx.startActivity(addIntent);
		}
	}

	/*
	 * reports the click to the ad server in the background
	 */
	private void onAdClicked(final String adId, final String trackId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The server reply is ignored; the click report is fire-and-forget.
				HttpUrlFetcher.connectToURL(
						"http://api.adserver.example/api/sdk/stat/clicked?",
						displayAdURLParams + "&ad_id=" + adId + "&track_id="
								+ trackId);
			}
		}).start();
	}

	/*
	 * 下载广告图片, 首次下载时缓存到本地文件
	 */
	private Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			String imgPath = new URL(url).toString();
			String fn[] = imgPath.split("/");
			tempStoragePathFile = TEMP_STORAGE_PATH_DIR
					+ fn[(fn.length - 1)].toString();
			long length = conn.getContentLength();
			boolean isex = false;
			InputStream inputStream = null;
			File file = null;
			String temp_file_path = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				temp_file_path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + tempStoragePathFile;
			} else {
				temp_file_path = ctx.getFilesDir().getPath() + tempStoragePathFile;
			}
			file = new File(temp_file_path);
			// When a cached file with that name already exists, the network stream is never read,
			// and the picture comes from the file below.
			if (file.exists()) {
				inputStream = new FileInputStream(file);
				long lengthone = inputStream.available();
				inputStream.close();
			} else {
				file.getParentFile().mkdirs();
				isex = true;
			}
			// On the first fetch, the downloaded image is decoded, re-encoded as PNG at quality
			// 100 and written to the cache file.
			if (isex) {
				// 得到的图片bitMap
				bitmap = BitmapFactory.decodeStream(is);
				// 图片保存
				file.createNewFile();
				FileOutputStream outStream = new FileOutputStream(file);
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				ByteArrayInputStream inStream = new ByteArrayInputStream(
						byteArray);
				// The buffer is sized to the whole encoded array, so the loop copies it in one
				// write.
				byte[] buf = new byte[inStream.available()];
				for (int len; (len = inStream.read(buf)) != -1;) {
					outStream.write(buf, 0, len);
				}
				inStream.close();
				outStream.close();
			}
			// Even right after writing, the bitmap is decoded again from the file, so the returned
			// image is always the cached PNG whenever the file exists.
			if (file.exists()) {
				inputStream = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} else {
				bitmap = BitmapFactory.decodeStream(is);
			}
			conn.disconnect();
			is.close();
		} catch (Exception e) {
			Log.i("qumi", "无法写文件或者广告地址的图片为空");
		}

		return bitmap;
	}

	private void installApk(String pckName, String upUrl) {
	}

	/**
	 * Runs on a new thread and reports the view's screen position and visibility with the display.
	 */
	private void ondispsucc(final String adId, final String trackId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int[] location = new int[2];
				adView.getLocationOnScreen(location);
				int x = location[0];
				int y = location[1];
				int visibility = adView.getVisibility();
				AppStatsStore mBannerShowSuccStore = new AppStatsStore(ctx,
						"qumibpre");
				// The id stored after the previous successful display report is sent as
				// last_ad_id. For example, after ad 7 is reported successfully, a later report for
				// ad 9 carries last_ad_id=7.
				String bpreid = mBannerShowSuccStore.getValue("qumibpreid");
				String response;
				if (bpreid == null) {
					response = HttpUrlFetcher
							.connectToURL(
									"http://api.adserver.example/api/sdk/stat/displayed?",
											displayAdURLParams + "&ad_id=" + adId + "&track_id="
													+ trackId + "&posi=" + x + "x" + y
													+ "&vis=" + visibility + "&" );
				}else{
				    response = HttpUrlFetcher
							.connectToURL(
									"http://api.adserver.example/api/sdk/stat/displayed?",
											displayAdURLParams + "&ad_id=" + adId + "&track_id="
													+ trackId + "&posi=" + x + "x" + y
													+ "&vis=" + visibility + "&last_ad_id=" + bpreid
													+ "&");
				}
				if (response == null || response.length() == 0) {

				} else {
					try {
						JSONObject json = new JSONObject(response);
						String state = json.getString("state");

						// Only a reply whose state is "success" replaces the stored previous ad
						// id. Empty replies and parse errors leave it unchanged.
						if (state.equalsIgnoreCase("success")) {
							new AppStatsStore(ctx, "qumibpre").putValue(
									"qumibpreid", adId);
						}
					} catch (JSONException e) {
					}
				}

			}
		}).start();
	}
}
