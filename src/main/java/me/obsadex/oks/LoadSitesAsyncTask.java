/*
 * Refreshes the plugin list off the main thread. The background step writes PluginHelper's current
 * plugin list into the site table and re-reads the table into owner.plugins. Back on the UI
 * thread, it closes the progress dialog and rebuilds the list view.
 */
package me.obsadex.oks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import me.obsadex.oks.tools.PluginHelper;
import me.obsadex.oks.tools.PromptUtils;

final class LoadSitesAsyncTask extends AsyncTask<Object, Void, Object> {
	public LoadSitesAsyncTask(ManageTaskAdd owner,
			Context context) {
		this.owner = owner;
		// The progress dialog appears as soon as the task is constructed, before execute is
		// called.
		this.progressDialog = PromptUtils.showProgressDialog(context,
				"更新插件改动，请耐心等待...");
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		ArrayList pluginList = (ArrayList) PluginHelper
				.getPluginList(owner);
		this.owner.dbHelper.insertSites(pluginList);
		this.owner.plugins = owner.queryPlugins(
				"SELECT * FROM site ORDER BY sort ASC", null);

		return this.owner.plugins;
	}

	@Override
	protected final void onPostExecute(Object result) {
		if (this.progressDialog.isShowing())
			this.progressDialog.dismiss();
		this.owner.setupPluginList();
	}

	final ManageTaskAdd owner;
	ProgressDialog progressDialog;
}
