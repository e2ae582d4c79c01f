/*
 * Handles broadcasts for a running AlarmNotifyService. Only cmd -2 is acted on; an intent without
 * cmd defaults to 3 and is ignored.
 */
package me.obsadex.oks.tools.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NotifyReceiver extends BroadcastReceiver {
    final AlarmNotifyService service;

    NotifyReceiver(AlarmNotifyService service) {
        super();
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int cmd = intent.getIntExtra("cmd", 3);
        switch(cmd) {
            case -2:
                boolean running = intent.getBooleanExtra("runningFlag", false);
                // A false or absent runningFlag triggers the sign-in broadcast with the pending
                // task ids. In either case the service is then stopped.
                if(!running) {
                    this.service.sendSignInBroadcast();
                }
                // The answer has come: the auto sign-in branch kept the service alive for it
                this.service.stopSelf();
            default:
        }
    }
}
