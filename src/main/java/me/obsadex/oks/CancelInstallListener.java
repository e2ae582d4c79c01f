package me.obsadex.oks;

import android.content.DialogInterface;

final class CancelInstallListener implements DialogInterface.OnClickListener {
	CancelInstallListener(PluginItemClickListener paramPluginItemClickListener) {
		this.owner = paramPluginItemClickListener;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		paramDialogInterface.dismiss();
	}

	final PluginItemClickListener owner;
}
