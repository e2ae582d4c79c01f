/*
 * Background task that refreshes the site table from the installed plugins while a progress dialog
 * is shown. The dialog opens in the constructor, and doInBackground reads the plugin list and
 * inserts it off the main thread. onPostExecute then closes the dialog and reloads task counts and
 * the sign-in label on the main thread.
 */
package me.obsadex.oks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import me.obsadex.oks.tools.PluginHelper;
import me.obsadex.oks.tools.PromptUtils;

final class PluginLoadTask extends AsyncTask {
    final MainActivity activity;
    ProgressDialog progressDialog;

    public PluginLoadTask(MainActivity activity, Context context) {
        this.activity = activity;
        this.progressDialog = PromptUtils.showProgressDialog(context, "更新插件改动，请耐心等待...");
    }

    protected final Object doInBackground(Object... params) {
        ArrayList plugins = (ArrayList)PluginHelper.getPluginList(this.activity);
        this.activity.dbHelper.insertSites(plugins);
        return true;
    }

    protected final void onPostExecute(Object result) {
        // The check skips the dismiss when the dialog is no longer showing.
        if(this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        this.activity.loadTaskCounts();
        this.activity.updateSignInLabel();
    }
}
