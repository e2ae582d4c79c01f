/*
 * Loads plugins from the existing site table without refreshing it, rebuilds the list, then closes
 * the loading dialog.
 */
package me.obsadex.oks;

final class LoadSitesRunnable implements Runnable {
	LoadSitesRunnable(ManageTaskAdd outer) {
		this.owner = outer;
	}

	@Override
	public final void run() {
		this.owner.plugins = this.owner.queryPlugins(
				"SELECT * FROM site ORDER BY sort ASC", null);
		this.owner.setupPluginList();
		if (this.owner.loadingDialog.isShowing())
			this.owner.loadingDialog.dismiss();
	}

	final ManageTaskAdd owner;
}
