/*
 * Confirm button of a MainActivity dialog that starts the activity's plugin scan; which button was
 * pressed is not checked.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

final class ScanPluginConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    ScanPluginConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.startPluginScan();
    }
}
