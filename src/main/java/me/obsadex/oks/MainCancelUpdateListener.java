/*
 * Cancel button of the update dialog, which records the offered version as skipped before
 * cancelling the dialog.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

import me.obsadex.oks.tools.PrefsStore;

final class MainCancelUpdateListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainCancelUpdateListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        PrefsStore prefs = new PrefsStore(this.activity.getApplicationContext());
        // UpdateCommandReceiver compares this stored value with each new version code and shows
        // the dialog again only on a manual check or for a different version.
        prefs.beginEdit();
        prefs.setSkipVersion(this.activity.latestVersionCode);
        prefs.commitChanges();
        dialog.cancel();
    }
}
