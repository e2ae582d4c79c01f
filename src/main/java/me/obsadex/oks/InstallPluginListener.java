package me.obsadex.oks;

import android.content.DialogInterface;

import me.obsadex.oks.tools.PluginHelper;

final class InstallPluginListener implements DialogInterface.OnClickListener {
	InstallPluginListener(PluginItemClickListener paramPluginItemClickListener,
			String paramString) {
		this.owner = paramPluginItemClickListener;
		this.packName = paramString;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		PluginHelper.startPluginDownload(this.owner.owner, this.packName, false);
		paramDialogInterface.dismiss();
	}

	final PluginItemClickListener owner;
	private final String packName;
}
