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
		LoadSitesAsyncTask loadSitesAsyncTask = new LoadSitesAsyncTask(
				this.owner, this.owner);
		final Context[] arrayHashMap = new Context[] { owner };
		loadSitesAsyncTask.execute(arrayHashMap);
	}

	final ManageTaskAdd owner;
}
