/*
 * Confirm handler for the uninstall prompt from PluginLongClickListener. It passes the
 * ManageTaskAdd activity and the package name to PluginHelper.uninstallPackage, then dismisses the
 * dialog.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

import me.obsadex.oks.tools.PluginHelper;

final class UninstallPluginListener implements DialogInterface.OnClickListener {
	UninstallPluginListener(PluginLongClickListener owner,
			String packName) {
		this.owner = owner;
		this.packName = packName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PluginHelper.uninstallPackage(this.owner.owner, this.packName);
		dialog.dismiss();
	}

	final PluginLongClickListener owner;
	private final String packName;
}
