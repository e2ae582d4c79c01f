/*
 * Checks for and downloads app updates on worker threads and reports to listeners through
 * broadcasts on the update-service action. checkUpdate starts an UpdateChecker thread, and
 * startDownload stores the progress bar and starts a DownloadTask thread. The static helpers send
 * cmd 1 (check failed), 2 (no update), 3 (new version, with code and description) and 6 (download
 * failed). downloadFile itself sends 5 when a file is complete. Clients bind through LocalBinder,
 * and installApk hands a finished file to the system installer.
 */
package me.obsadex.oks.tools;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

public class UpdateService extends Service
{
  private LocalBinder binder = new LocalBinder(this);
  /**
   * Set by startDownload so the download thread has a bar to update.
   */
  ProgressBar progressBar;
  int versionCode;
  String updateUrl;
  /**
   * File name inside the download folder; it must be set before downloadFile runs.
   */
  String apkFileName;
  String versionName;
  String description;

  static void sendNewVersionCommand(UpdateService service)
  {
    Intent intent = new Intent("me.obsadex.oks.updatesrvaction");
    intent.putExtra("cmd", 3);
    intent.putExtra("vercode", service.versionCode);
    intent.putExtra("description", service.description);
    service.sendBroadcast(intent);
  }

  static void sendNoUpdateCommand(UpdateService service)
  {
    Intent intent = new Intent("me.obsadex.oks.updatesrvaction");
    intent.putExtra("cmd", 2);
    service.sendBroadcast(intent);
  }

  static void sendCheckFailedCommand(UpdateService service)
  {
    Intent intent = new Intent("me.obsadex.oks.updatesrvaction");
    intent.putExtra("cmd", 1);
    service.sendBroadcast(intent);
  }

  static void sendDownloadFailedCommand(UpdateService service)
  {
    Intent intent = new Intent("me.obsadex.oks.updatesrvaction");
    intent.putExtra("cmd", 6);
    service.sendBroadcast(intent);
  }

  public final File downloadFile(String urlString, ProgressBar bar) throws IOException
  {
    // Stays null, and is returned as null, when external storage is not mounted.
    File file = null;
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    {
      Proxy proxy;
      if (NetUtils.proxyAddress != null)
      {
        // proxyAddress is expected as host:port; a non-numeric port makes Integer.valueOf throw.
        String[] parts = NetUtils.proxyAddress.split(":");
        String host = parts[0];
        String port = parts[1];
        InetSocketAddress address = new InetSocketAddress(host, Integer.valueOf(port).intValue());
        proxy = new Proxy(Proxy.Type.HTTP, address);
      }
      else
      {
        proxy = null;
      }
      // Follow a single redirect through the Location header before downloading
      URL url = new URL(urlString);
      HttpURLConnection probe = proxy != null ? (HttpURLConnection)url.openConnection(proxy) : (HttpURLConnection)url.openConnection();
      // Reading a header sends the probe request; its Location, if present, replaces the URL for a
      // single hop.
      String location = probe.getHeaderField("Location");
      probe.disconnect();
      String targetUrlString = location != null ? location : urlString;
      URL targetUrl = new URL(targetUrlString);
      HttpURLConnection connection;
      if (proxy != null)
      {
        connection = (HttpURLConnection)targetUrl.openConnection(proxy);
        System.out.println("使用WAP代理连接");
      }
      else
      {
        connection = (HttpURLConnection)targetUrl.openConnection();
      }
      // Only the connect timeout is set; reads can wait without limit.
      connection.setConnectTimeout(5000);
      File downloadDir = new File(Environment.getExternalStorageDirectory() + "/download/");
      if (!downloadDir.exists())
        downloadDir.mkdirs();
      // The content length is -1 when the server does not send it, which leaves the bar without a
      // usable maximum.
      bar.setMax(connection.getContentLength());
      InputStream inputStream = connection.getInputStream();
      // An existing file with the same name is overwritten.
      file = new File(Environment.getExternalStorageDirectory(), "download/" + this.apkFileName);
      FileOutputStream outputStream = new FileOutputStream(file);
      BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
      byte[] buffer = new byte[1024];
      int total = 0;
      try
      {
        while (true)
        {
          int read = bufferedInputStream.read(buffer);
          if (read == -1)
          {
            // cmd 5 announces a complete file just before it is returned.
            Intent intent = new Intent("me.obsadex.oks.updatesrvaction");
            intent.putExtra("cmd", 5);
            sendBroadcast(intent);
            return file;
          }
          outputStream.write(buffer, 0, read);
          total += read;
          // Progress is counted in bytes, matching the content-length maximum.
          bar.setProgress(total);
        }
      }
      finally
      {
        // The streams are closed both after the return above and after an exception.
        outputStream.close();
        bufferedInputStream.close();
        inputStream.close();
      }
    }
    return file;
  }

  public final void checkUpdate()
  {
    // Runs off the calling thread; its results arrive only as broadcasts.
    new Thread(new UpdateChecker(this)).start();
  }

  public final void startDownload(ProgressBar bar)
  {
    this.progressBar = bar;
    // The bar is stored before the thread starts, so it is already in place when the task runs.
    new Thread(new DownloadTask(this)).start();
  }

  protected final void installApk(File file)
  {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    // NEW_TASK is required to start an activity from a Service context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
    startActivity(intent);
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return this.binder;
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public void onRebind(Intent intent)
  {
    super.onRebind(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public boolean onUnbind(Intent intent)
  {
    return super.onUnbind(intent);
  }
}
