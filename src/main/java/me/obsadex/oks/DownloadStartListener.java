/*
 * Starts the download of the plugin named by packName from DownPluginDialogActivity, then hides
 * that activity's button bar.
 */
package me.obsadex.oks;

import android.view.View;
import android.widget.LinearLayout;

import me.obsadex.oks.tools.PluginHelper;

final class DownloadStartListener implements View.OnClickListener {
    final DownPluginDialogActivity activity;
    private final String packName;

    DownloadStartListener(DownPluginDialogActivity activity, String packName) {
        this.activity = activity;
        this.packName = packName;
    }

    public final void onClick(View view) {
        PluginHelper.startPluginDownload(this.activity, this.packName, true);
        // The bar is hidden only after the download has been started, so its buttons are no longer
        // offered on this screen.
        LinearLayout buttonBar = this.activity.findViewById(R.id.downButtonBar);
        buttonBar.setVisibility(View.GONE);
    }
}
