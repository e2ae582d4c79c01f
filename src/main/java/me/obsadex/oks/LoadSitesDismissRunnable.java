package me.obsadex.oks;

import android.content.Context;

final class LoadSitesDismissRunnable implements Runnable {
	private LoadSitesDismissRunnable(ManageTaskAdd outer) {
		this.owner = outer;
	}

	LoadSitesDismissRunnable(ManageTaskAdd outer, byte unused) {
		this(outer);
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
