package me.obsadex.oks;

final class LoadSitesRunnable implements Runnable {
	private LoadSitesRunnable(ManageTaskAdd outer) {
		this.owner = outer;
	}

	LoadSitesRunnable(ManageTaskAdd outer, byte unused) {
		this(outer);
	}

	@Override
	public final void run() {
		this.owner.siteData = this.owner.querySites(
				"SELECT * FROM site ORDER BY sort ASC", null);
		this.owner.refreshList();
		if (this.owner.loadingDialog.isShowing())
			this.owner.loadingDialog.dismiss();
	}

	final ManageTaskAdd owner;
}
