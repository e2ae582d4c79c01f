/*
 * Cancel handler for the plugin uninstall prompt; it dismisses the dialog and leaves the plugin
 * installed.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

final class CancelUninstallListener implements DialogInterface.OnClickListener {
	CancelUninstallListener(PluginLongClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	final PluginLongClickListener owner;
}
