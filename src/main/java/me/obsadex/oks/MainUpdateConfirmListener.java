package me.obsadex.oks;

import android.content.DialogInterface;

final class MainUpdateConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainUpdateConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * The download popup is shown first, then the download starts with the popup's bar for progress.
     */
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showDownloadPopup();
        this.activity.updateService.startDownload(this.activity.progressBar);
    }
}
