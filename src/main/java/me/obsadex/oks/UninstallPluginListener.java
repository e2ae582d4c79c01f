package me.obsadex.oks;

import android.content.DialogInterface;

import me.obsadex.oks.tools.PluginHelper;

final class UninstallPluginListener implements DialogInterface.OnClickListener {
	UninstallPluginListener(PluginLongClickListener paramPluginLongClickListener,
			String paramString) {
		this.owner = paramPluginLongClickListener;
		this.packName = paramString;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		PluginHelper.uninstallPackage(this.owner.owner, this.packName);
		paramDialogInterface.dismiss();
	}

	final PluginLongClickListener owner;
	private final String packName;
}
