/*
 * Confirm handler for the plugin download prompt. It asks PluginHelper to start downloading the
 * chosen package, passing the ManageTaskAdd activity and false as the third argument, then
 * dismisses the dialog.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

import me.obsadex.oks.tools.PluginHelper;

final class InstallPluginListener implements DialogInterface.OnClickListener {
	InstallPluginListener(PluginItemClickListener owner,
			String packName) {
		this.owner = owner;
		this.packName = packName;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		PluginHelper.startPluginDownload(this.owner.owner, this.packName, false);
		dialog.dismiss();
	}

	final PluginItemClickListener owner;
	private final String packName;
}
