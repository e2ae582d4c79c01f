/*
 * Starts AlarmSetService on every broadcast it receives, so alarms, which AlarmManager does not
 * keep across a device restart, get registered again.
 */
package me.obsadex.oks.tools.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AutoBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("开机自动启动闹钟Service");
        Intent serviceIntent = new Intent(context, AlarmSetService.class);
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(serviceIntent);
    }
}
