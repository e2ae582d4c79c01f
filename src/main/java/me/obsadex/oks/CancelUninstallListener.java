package me.obsadex.oks;

import android.content.DialogInterface;

final class CancelUninstallListener implements DialogInterface.OnClickListener {
	CancelUninstallListener(PluginLongClickListener paramPluginLongClickListener) {
		this.owner = paramPluginLongClickListener;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		paramDialogInterface.dismiss();
	}

	final PluginLongClickListener owner;
}
