/*
 * Registers up to two daily repeating alarms from stored settings, each of which starts
 * AlarmNotifyService. onStartCommand reads both enabled flags and both time strings, cancels both
 * alarm slots, and then schedules only the enabled ones. Turning an alarm off or changing its time
 * therefore takes effect on the next start.
 */
package me.obsadex.oks.tools.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Calendar;

import me.obsadex.oks.tools.PrefsStore;

public class AlarmSetService extends Service {
    private PrefsStore settings;
    boolean firstEnabled;
    boolean secondEnabled;
    String firstTime;
    String secondTime;
    /**
     * Request codes are this base plus 1 or 2. cancelAlarm and scheduleAlarm must build the same
     * intent and code, or cancel will not match the registered alarm.
     */
    private int alarmRequestBase = 641415963;

    private void cancelAlarm(int alarmNum) {
        Intent intent = new Intent(this, AlarmNotifyService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, alarmRequestBase + alarmNum, intent, 0);
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        System.out.println("取消闹钟:" + alarmNum);
    }

    private void scheduleAlarm(int hour, int minute, int alarmNum) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        long nowMillis = System.currentTimeMillis();

        // A time that has already passed today moves to tomorrow. At 14:00, a setting of 8:30
        // first fires the next day at 08:30 and then every INTERVAL_DAY.
        if (calendar.getTimeInMillis() < nowMillis) {
            calendar.add(Calendar.DATE, 1);
        }

        Intent intent = new Intent(this, AlarmNotifyService.class);
        PendingIntent pendingIntent = PendingIntent.getService(this, alarmRequestBase + alarmNum, intent, 0);
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        System.out.println("设置了闹钟：" + hour + ":" + minute);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        settings = new PrefsStore(this);
        firstEnabled = settings.isAlarm01Enabled();
        secondEnabled = settings.isAlarm02Enabled();
        firstTime = settings.getAlarm01String();
        secondTime = settings.getAlarm02String();

        // The returned arrays are read as hour at [0] and minute at [1]. Both are parsed even when
        // that alarm is disabled.
        int[] firstTimeArr = PrefsStore.parseTimeSpec(firstTime);
        int[] secondTimeArr = PrefsStore.parseTimeSpec(secondTime);

        cancelAlarm(1);
        cancelAlarm(2);
        if (firstEnabled) {
            scheduleAlarm(firstTimeArr[0], firstTimeArr[1], 1);
        }

        if (secondEnabled) {
            scheduleAlarm(secondTimeArr[0], secondTimeArr[1], 2);
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
