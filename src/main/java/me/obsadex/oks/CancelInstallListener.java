/*
 * Cancel handler for the plugin download prompt; it dismisses the dialog, so no download is
 * started.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

final class CancelInstallListener implements DialogInterface.OnClickListener {
	CancelInstallListener(PluginItemClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	final PluginItemClickListener owner;
}
