/*
 * Background task that downloads a plugin APK by package name into the external-storage download
 * folder, showing a horizontal progress dialog, then starts installation. The constructor shows
 * the dialog immediately, so the task must be created on the UI thread. Cancelling the dialog
 * reaches cancel(true) through DownloadCancelListener, which ends the read loop and leads to
 * onCancelled instead of onPostExecute. When finishWhenDone is set, the hosting Activity is
 * finished after completion or cancellation.
 */
package me.obsadex.oks.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public final class PluginDownloadTask extends AsyncTask {
	ProgressDialog progressDialog;
	Context context;
	/**
	 * Written on the background thread and read in onPostExecute to rebuild the saved file's path.
	 */
	String packName = "";
	/**
	 * When true, context must be an Activity, because finishIfNeeded casts it.
	 */
	boolean finishWhenDone = false;

	public PluginDownloadTask(Context context, boolean finishWhenDone) {
		this.context = context;
		this.finishWhenDone = finishWhenDone;
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle("下载插件");
		progressDialog.setMessage("");
		progressDialog.setIndeterminate(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		this.progressDialog = progressDialog;
		this.progressDialog
				.setOnCancelListener(new DownloadCancelListener(this));
	}

	/**
	 * Requests the download URL once and keeps its Location header if present. It then opens a
	 * second connection to that target, or to the original URL when no header came back.
	 */
	private Boolean downloadPlugin(String[] args) {
		packName = args[0];
		String downloadUrl = "http://downloads.example/downplugin.php?packname="
				+ packName;
		HttpURLConnection downloadHuc;
		try {
			Proxy proxy = null;
			// proxyAddress must look like "host:8080"; a value without a colon throws, which is
			// caught and reported as a failed download.
			if (NetUtils.proxyAddress != null) {
				String[] proxyArr = NetUtils.proxyAddress.split(":");
				String proxyHost = proxyArr[0];
				String proxyPort = proxyArr[1];
				InetSocketAddress addr = new InetSocketAddress(proxyHost,
						Integer.valueOf(proxyPort).intValue());
				proxy = new Proxy(Proxy.Type.HTTP, addr);
				System.out.println("cmwap代理");
			}
			URL dlURL = new URL(downloadUrl);
			if (proxy != null) {
				downloadHuc = (HttpURLConnection) dlURL.openConnection(proxy);
			} else {
				downloadHuc = (HttpURLConnection) dlURL.openConnection();
			}
			String downloadLocationP = downloadHuc
					.getHeaderField("Location");
			downloadHuc.disconnect();
			if (downloadLocationP != null) {
				downloadUrl = downloadLocationP;
			}
			dlURL = new URL(downloadUrl);
			if (proxy != null) {
				downloadHuc = (HttpURLConnection) dlURL.openConnection(proxy);
			} else {
				downloadHuc = (HttpURLConnection) dlURL.openConnection();
			}
			// The connect timeout is set only on the second connection.
			downloadHuc.setConnectTimeout(5000);
			File dir = new File(
					Environment.getExternalStorageDirectory() + "/download/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			int downloadFinishSize = 0;
			// Progress is counted in KB by integer division; e.g. 2,560,000 bytes gives a max of
			// 2500. An unknown length of -1 gives 0.
			progressDialog.setMax(downloadHuc.getContentLength() / 1024);
			InputStream downloadIS = downloadHuc.getInputStream();

			File apkfile = new File(Environment.getExternalStorageDirectory(),
					"download/" + packName + ".apk");
			FileOutputStream fos = new FileOutputStream(apkfile);

			BufferedInputStream bis = new BufferedInputStream(downloadIS);
			byte[] buffer = new byte[1024];
			int len;
			try {
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					downloadFinishSize += len;
					// Publishes cumulative KB, so after three full 1024-byte reads the bar shows
					// 3.
					publishProgress(new Integer[] {
							Integer.valueOf(downloadFinishSize / 1024) });
					// Checked once per chunk, so a cancel stops the loop within one more read.
					if (isCancelled())
						break;
				}
			} finally {
				fos.close();
				bis.close();
				downloadIS.close();
			}
			return Boolean.valueOf(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return Boolean.valueOf(false);
	}

	private void finishIfNeeded() {
		if (finishWhenDone) {
			((Activity) context).finish();
		}
	}

	@Override
	protected final Object doInBackground(Object[] args) {
		// The params array must itself be a String[], e.g. execute(new String[] { packName }); a
		// plain varargs call would build an Object[] and fail this cast.
		return downloadPlugin((String[]) args);
	}

	@Override
	protected final void onCancelled() {
		finishIfNeeded();
		PromptUtils.showShortToast(context, "取消下载！");
	}

	/**
	 * The framework calls this variant; since it does not call super, the no-argument onCancelled
	 * is not chained from it, so the toast appears once.
	 */
	@Override
	protected final void onCancelled(Object result) {
		finishIfNeeded();
		PromptUtils.showShortToast(context, "取消下载！");
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean bool = (Boolean) result;
		System.out.println("执行完成");
		finishIfNeeded();
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (bool.booleanValue()) {
			// Rebuilds the same download/<packName>.apk path written by downloadPlugin; if no
			// storage path is returned, installation is silently skipped.
			String externalStoragePath = PluginHelper
					.getExternalStoragePath();
			if (externalStoragePath != null) {
				externalStoragePath = externalStoragePath + "/download/"
						+ packName + ".apk";
				PluginHelper
						.installApk(context, externalStoragePath);
			}
		} else {
			PromptUtils.showShortToast(context, "下载出错！");
		}
		super.onPostExecute(bool);
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
		// The cast holds because publishProgress is always given an Integer[].
		Integer[] progress = (Integer[]) values;

		progressDialog.setProgress(progress[0].intValue());
		super.onProgressUpdate(progress);
	}
}
