package me.obsadex.oks;

import android.content.DialogInterface;

final class MainUpdateConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainUpdateConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The activity step runs first, then the download starts from the stored downloadUrl.
     */
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.access$900(this.activity);
        this.activity.updateService.downloadUpdate(this.activity.downloadUrl);
    }
}
