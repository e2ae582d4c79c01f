/*
 * Dialog button handler that runs the owning Backup's backupToSdCard whichever button fired it.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

final class BackupConfirmListener implements DialogInterface.OnClickListener {
	BackupConfirmListener(Backup backup) {
		this.backup = backup;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.backup.backupToSdCard();
	}

	final Backup backup;
}
