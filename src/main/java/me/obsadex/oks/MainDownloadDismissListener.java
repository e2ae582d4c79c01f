/*
 * Click handler that dismisses MainActivity's download popup; the download itself is not touched
 * here.
 */
package me.obsadex.oks;

import android.view.View;

final class MainDownloadDismissListener implements View.OnClickListener {
    final MainActivity activity;

    MainDownloadDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.downloadPopup.dismiss();
    }
}
