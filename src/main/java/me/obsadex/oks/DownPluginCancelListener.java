/*
 * Click handler that closes DownPluginDialogActivity by finishing it; nothing else happens on the
 * click.
 */
package me.obsadex.oks;

import android.view.View;

final class DownPluginCancelListener implements View.OnClickListener {
    final DownPluginDialogActivity activity;

    DownPluginCancelListener(DownPluginDialogActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}
