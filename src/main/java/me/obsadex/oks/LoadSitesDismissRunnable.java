/*
 * Closes the owner's loading dialog, then starts a LoadSitesAsyncTask that shows its own progress
 * dialog while the site table is rebuilt.
 */
package me.obsadex.oks;

import android.content.Context;

final class LoadSitesDismissRunnable implements Runnable {
	LoadSitesDismissRunnable(ManageTaskAdd outer) {
		this.owner = outer;
	}

	@Override
	public final void run() {
		if (this.owner.loadingDialog.isShowing()) {
			this.owner.loadingDialog.dismiss();
		}
		new LoadSitesAsyncTask(this.owner, this.owner)
				.execute(new Context[] { this.owner });
	}

	final ManageTaskAdd owner;
}
