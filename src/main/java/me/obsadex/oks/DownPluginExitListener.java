/*
 * Click handler that closes DownPluginDialogActivity by finishing it; nothing else happens on the
 * click.
 */
package me.obsadex.oks;

import android.view.View;

final class DownPluginExitListener implements View.OnClickListener {
    final DownPluginDialogActivity activity;

    DownPluginExitListener(DownPluginDialogActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}
