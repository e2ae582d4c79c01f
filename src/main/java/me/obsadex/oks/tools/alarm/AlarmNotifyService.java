/*
 * Runs when a reminder alarm fires: it resets the daily task counters, counts tasks not yet signed
 * for installed sites, and then either hands off to automatic sign-in or posts a reminder
 * notification. onStartCommand registers a NotifyReceiver for the sign-in activity action and then
 * calls loadUnsignedTasks, which fills unsignedCount and the comma-joined taskIds that
 * sendSignInBroadcast later sends. With nothing pending, or after posting the notification, the
 * service stops itself. In the auto sign-in branch it keeps running until NotifyReceiver calls
 * stopSelf. onDestroy unregisters the receiver, so it relies on onStartCommand having registered
 * one.
 */
package me.obsadex.oks.tools.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;

import me.obsadex.oks.SplashScreen;
import me.obsadex.oks.R;
import me.obsadex.oks.tools.OksDatabaseHelper;
import me.obsadex.oks.tools.PointsManager;
import me.obsadex.oks.tools.PrefsStore;
import me.obsadex.oks.tools.SignInService;

public class AlarmNotifyService extends Service {
    private Context context;
    private NotificationManager notificationManager;
    private NotifyReceiver receiver;
    private OksDatabaseHelper dbHelper;
    /**
     * Comma-separated task ids from the last loadUnsignedTasks call, read by sendSignInBroadcast.
     * For example, ids 3 and 7 give "3,7".
     */
    private String taskIds;
    private int unsignedCount;

    private void loadUnsignedTasks() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A task counts as unsigned while its daytimes is below its site's times, and only sites
        // flagged installed are included. Rows come back in task.sort order.
        String query = "SELECT * FROM site,task WHERE task.daytimes<site.times AND site.packname=task.packname AND installed=1 ORDER BY task.sort ASC";
        Cursor cursor = db.rawQuery(query, null);

        unsignedCount = cursor.getCount();
        ArrayList taskIdList = new ArrayList();

        if (unsignedCount > 0) {
            while (cursor.moveToNext()) {
                // Reads column 11 of the SELECT * row over site and then task. Adding or
                // reordering columns in either table shifts which value is read here.
                taskIdList.add(cursor.getInt(11));
            }
        }

        taskIds = TextUtils.join(",", taskIdList);
        cursor.close();
        db.close();

        db = dbHelper.getReadableDatabase();
        query = "SELECT * FROM site,task WHERE site.packname=task.packname AND installed=1";
        cursor = db.rawQuery(query, null);

        cursor.close();
        db.close();
    }

    /**
     * Called from NotifyReceiver. taskIds must already be filled by loadUnsignedTasks, so this
     * only makes sense after onStartCommand has run.
     */
    public final void sendSignInBroadcast() {
        Intent intent = new Intent("me.obsadex.oks.signsrvaction");

        intent.putExtra("cmd", 100);
        intent.putExtra("intentautosignflag", true);
        intent.putExtra("tidStr", taskIds);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        System.out.println("闹钟提醒Service已关闭");
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("闹钟提醒Service已启动");
        context = this;
        // Each start creates and registers a new receiver and keeps it in this field so that
        // onDestroy can unregister it.
        receiver = new NotifyReceiver(this);

        IntentFilter filter = new IntentFilter();

        filter.addAction("me.obsadex.oks.signactaction");
        registerReceiver(receiver, filter);
        dbHelper = new OksDatabaseHelper(context);
        // The reset runs before loadUnsignedTasks, so the count reflects the counters after the
        // daily reset.
        dbHelper.resetDailyTasks();
        loadUnsignedTasks();
        if (unsignedCount > 0) {
            PointsManager.checkPointsQuietly(context);

            PrefsStore prefs = new PrefsStore(context);

            if (prefs.isAutoSignEnabled()) {
                System.out.println("启动定时自动签到");
                Intent serviceIntent = new Intent(context, SignInService.class);

                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                // There is no stopSelf on this path: the service stays alive so that its receiver
                // can handle the reply to the sign-in request.
                startService(serviceIntent);
            } else {
                Calendar cal = Calendar.getInstance();
                String hourStr = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
                String minuteStr = String.valueOf(cal.get(Calendar.MINUTE));

                // Pads single digits so that 9:05 reads "09:05" in the notification text.
                if (hourStr.length() == 1) {
                    hourStr = "0" + hourStr;
                }

                if (minuteStr.length() == 1) {
                    minuteStr = "0" + minuteStr;
                }

                String statusText = "[" + hourStr + ":" + minuteStr + "]亲，您还有" + unsignedCount + "个未签到的任务哦~";

                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification = new Notification(R.drawable.notify_signing, statusText, System.currentTimeMillis());
                Intent notifyIntent = new Intent(context, SplashScreen.class);

                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_reminder);

                // The layout's progress area is hidden because this reminder shows only text.
                contentView.setViewVisibility(R.id.notifyProgressArea, View.GONE);
                contentView.setTextViewText(R.id.notifyText, statusText);
                notification.contentView = contentView;
                notification.contentIntent = pendingIntent;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                // A fixed id means a later reminder replaces an earlier one instead of adding a
                // second entry.
                notificationManager.notify(641415963, notification);
                stopSelf();
            }
        } else {
            System.out.println("没有未签到任务，不提醒");
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
