/*
 * Runs sign-in tasks as a background service and reports on them through broadcasts and a
 * status-bar notification. Other classes drive it through the static helpers and through a
 * CommandReceiver registered for the sign-service action. Progress goes out on the sign-activity
 * action as a cmd code: -2 running state, -1 abort, 0 reset, 1 no tasks, 2 started, 3 progress
 * with counters. onCreate must run before onStartCommand, because it creates the receiver that
 * onStartCommand registers and onDestroy unregisters.
 */
package me.obsadex.oks.tools;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import me.obsadex.oks.R;
import me.obsadex.oks.SignIn;
import me.obsadex.oks.SplashScreen;

public class SignInService extends Service
{
  NotificationManager notificationManager;
  OksDatabaseHelper dbHelper;
  SQLiteDatabase database;
  ArrayList taskList;
  /**
   * Progress counters, copied into every progress bundle and notification; resetCounters sets
   * their starting values.
   */
  int currentTaskNo;
  int totalTaskNum;
  int succeedNum;
  int failedNum;
  int signedNum;
  String currentTaskTitle;
  String currentTaskUser;
  private CommandReceiver commandReceiver;
  Thread signThread;
  private boolean vibrateEnabled;
  boolean loopEnabled = true;
  boolean stopRequested = false;
  /**
   * Sent to listeners by onStartCommand so they learn whether signing is under way.
   */
  boolean runningFlag = false;
  boolean notificationActive = false;
  String currentPackName = "";
  /**
   * Partial wake lock; renewWakeLock replaces it and onDestroy releases it.
   */
  PowerManager.WakeLock wakeLock = null;
  /**
   * Chooses where the notification leads and whether a finished notification stays ongoing.
   */
  boolean autoSign = false;
  String resultText = "";

  static void stopLoop(SignInService service)
  {
    service.loopEnabled = false;
  }

  // Passes the entered captcha to the plugin package's CaptchaUtil class, then notifies waiters on the service
  static void setCaptchaInput(SignInService service, String packageName, String captcha)
  {
    try
    {
      // Loads CaptchaUtil through the plugin package's own class loader; the code-inclusion and
      // ignore-security flags let its classes be loaded in this process.
      Class<?> captchaClass = service.createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getClassLoader().loadClass(packageName + ".CaptchaUtil");
      captchaClass.newInstance();
      Field field = captchaClass.getField("captcha_input");
      field.get(null);
      // captcha_input is a static field, which is why a null receiver reaches it.
      field.set(null, captcha);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      return;
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
      return;
    }
    catch (InstantiationException e)
    {
      e.printStackTrace();
      return;
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
      return;
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
      return;
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
      return;
    }
    finally
    {
      // Runs after success and after each caught failure; notifyAll requires the caller to hold
      // the service's monitor, otherwise it throws IllegalMonitorStateException.
      service.notifyAll();
    }
  }

  static void requestStop(SignInService service)
  {
    service.stopRequested = true;
  }

  static void clearNotificationActive(SignInService service)
  {
    service.notificationActive = false;
  }

  private Bundle buildProgressBundle()
  {
    Bundle bundle = new Bundle();
    bundle.putInt("currentTaskNo", this.currentTaskNo);
    bundle.putInt("totalTaskNum", this.totalTaskNum);
    bundle.putInt("succeedNum", this.succeedNum);
    bundle.putInt("failedNum", this.failedNum);
    bundle.putInt("signedNum", this.signedNum);
    bundle.putString("currentTaskTitle", this.currentTaskTitle);
    bundle.putString("currentTaskUser", this.currentTaskUser);
    return bundle;
  }

  static void resetCounters(SignInService service)
  {
    service.currentTaskNo = 0;
    // The total starts at 1 with signed at 0, so the notification shows its in-progress form until
    // real counts arrive.
    service.totalTaskNum = 1;
    service.succeedNum = 0;
    service.failedNum = 0;
    service.signedNum = 0;
    service.currentTaskTitle = "";
    service.currentTaskUser = "";
  }

  public final ArrayList queryTasks(String taskIds)
  {
    ArrayList list = new ArrayList();
    // Empty input returns an empty list without opening the database.
    if (taskIds.length() > 0)
    {
      SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
      // taskIds is placed directly in the IN clause, so it must be a comma-separated id list; only
      // tasks of installed sites are returned, ordered by task.sort.
      Cursor cursor = readableDatabase.rawQuery("SELECT * FROM site,task WHERE task.id IN(" + taskIds + ") AND site.packname=task.packname AND site.installed=1 ORDER BY task.sort ASC", null);
      list = OksDatabaseHelper.readTasks(getApplicationContext(), cursor);
      cursor.close();
      readableDatabase.close();
    }
    return list;
  }

  public final void sendAbortCommand()
  {
    Intent intent = new Intent("me.obsadex.oks.signactaction");
    intent.putExtra("cmd", -1);
    sendBroadcast(intent);
  }

  // Recreates the wake lock, re-acquiring it if the previous one was held
  public final void renewWakeLock(Context context)
  {
    boolean wasHeld = false;
    if (this.wakeLock != null)
    {
      if (this.wakeLock.isHeld())
      {
        // The old lock is released before it is replaced, so the service never holds two.
        this.wakeLock.release();
        wasHeld = true;
      }
      this.wakeLock = null;
    }
    // A partial lock keeps the CPU running while the screen may turn off; the new lock is acquired
    // only if the old one was held.
    this.wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "meshumeioksautosign");
    if (wasHeld)
      this.wakeLock.acquire();
  }

  public final void showCaptchaDialog(String title, String account, String reason)
  {
    // The captcha image is read from a fixed file in the cache directory, so that file must be
    // written before this dialog opens.
    View view = View.inflate(getApplicationContext(), R.layout.captcha_dialog, null);
    ((ImageView)view.findViewById(R.id.captchaImage)).setImageURI(Uri.fromFile(new File(getCacheDir(), "me_obsadex_oks_captcha.jpg")));
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(view);
    builder.setCancelable(false);
    builder.setTitle("请输入验证码");
    builder.setMessage(title + "\n账号：" + account + "\n原因：" + reason);
    builder.setPositiveButton("确定", new InputConfirmListener(this, view));
    builder.setNegativeButton("取消", new EmptyInputListener(this));
    AlertDialog dialog = builder.create();
    // A system alert window type lets the dialog appear from a Service, which has no activity
    // window to attach to.
    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    dialog.show();
    if (this.vibrateEnabled)
      ((Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100L);
    ((Button)view.findViewById(R.id.captchaRefresh)).setOnClickListener(new RefreshCaptchaListener(this, dialog));
  }

  public final void sendNoTasksCommand()
  {
    Intent intent = new Intent("me.obsadex.oks.signactaction");
    intent.putExtra("cmd", 1);
    sendBroadcast(intent);
  }

  public final void sendSigningStartedCommand()
  {
    Intent intent = new Intent("me.obsadex.oks.signactaction");
    intent.putExtra("cmd", 2);
    sendBroadcast(intent);
  }

  public final void sendProgressCommand()
  {
    Intent intent = new Intent("me.obsadex.oks.signactaction");
    intent.putExtra("cmd", 3);
    intent.putExtras(buildProgressBundle());
    sendBroadcast(intent);
  }

  public final void sendResetCommand()
  {
    Intent intent = new Intent("me.obsadex.oks.signactaction");
    intent.putExtra("cmd", 0);
    sendBroadcast(intent);
  }

  public final void updateNotification()
  {
    this.notificationActive = true;
    int icon = R.drawable.notify_signing;
    String contentText;
    String tickerText;
    // Finished means every task is counted and the total is non-zero: 5 of 5 shows the done text
    // and icon, 3 of 5 the in-progress text.
    if ((this.signedNum == this.totalTaskNum) && (this.totalTaskNum != 0))
    {
      contentText = "签到完毕，成功" + this.succeedNum + "，失败" + this.failedNum;
      icon = R.drawable.notify_done;
      tickerText = contentText;
    }
    else
    {
      tickerText = "随时随地，一键签到！";
      contentText = "正在签到，总数" + this.totalTaskNum + "，成功" + this.succeedNum + "，失败" + this.failedNum;
    }
    Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
    Intent intent = new Intent();
    // Manual runs return to SignIn with the progress bundle so that screen can restore its
    // display; auto-sign runs open SplashScreen.
    if (!this.autoSign)
    {
      intent.setClass(getApplicationContext(), SignIn.class);
      intent.putExtra("tidStr", "BackFromNotificationBar");
      intent.putExtras(buildProgressBundle());
    }
    else
    {
      intent.setClass(getApplicationContext(), SplashScreen.class);
    }
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    // FLAG_UPDATE_CURRENT makes the pending intent carry the latest extras, since request code 0
    // is reused on every update.
    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notification_signin);
    remoteViews.setTextViewText(R.id.notifyText, contentText);
    remoteViews.setTextViewText(R.id.notifyCount, this.signedNum + "/" + this.totalTaskNum);
    // Percent done, using integer division: 3 signed of 8 gives 300/8 = 37. A zero total gives 0
    // instead of dividing.
    remoteViews.setProgressBar(R.id.notifyProgress, 100, this.totalTaskNum != 0 ? this.signedNum * 100 / this.totalTaskNum : 0, false);
    notification.contentView = remoteViews;
    notification.contentIntent = pendingIntent;
    // A finished manual run can be swiped away; in every other case the notification is also
    // marked ongoing.
    if ((this.signedNum == this.totalTaskNum) && (this.totalTaskNum != 0) && (!this.autoSign))
    {
      notification.flags = Notification.FLAG_AUTO_CANCEL;
    }
    else
    {
      notification.flags |= Notification.FLAG_AUTO_CANCEL;
      notification.flags |= Notification.FLAG_ONGOING_EVENT;
    }
    // The fixed id makes each call replace the previous notification.
    this.notificationManager.notify(641415963, notification);
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Binding is not supported; clients talk to the service through broadcasts.
    return null;
  }

  @Override
  public void onCreate()
  {
    this.commandReceiver = new CommandReceiver(this);
    this.dbHelper = new OksDatabaseHelper(this);
    this.notificationManager = ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE));
    // The sign thread is only created here; it is not started.
    this.signThread = new Thread(new SignInTask(this));
    this.vibrateEnabled = new PrefsStore(this).isVibrateEnabled();
    super.onCreate();
  }

  @Override
  public void onDestroy()
  {
    // Unregistering relies on onStartCommand having registered the receiver.
    unregisterReceiver(this.commandReceiver);
    if (this.wakeLock != null)
    {
      this.wakeLock.release();
      this.wakeLock = null;
    }
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("me.obsadex.oks.signsrvaction");
    // Registration happens on every start command.
    registerReceiver(this.commandReceiver, intentFilter);
    Intent stateIntent = new Intent("me.obsadex.oks.signactaction");
    stateIntent.putExtra("cmd", -2);
    // Lets a newly opened screen learn whether signing is already running.
    stateIntent.putExtra("runningFlag", this.runningFlag);
    sendBroadcast(stateIntent);
    return super.onStartCommand(intent, flags, startId);
  }
}
