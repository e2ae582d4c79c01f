package me.obsadex.oks;

import android.content.DialogInterface;

final class DeleteBackupConfirmListener implements DialogInterface.OnClickListener {
    final Backup backup;

    DeleteBackupConfirmListener(Backup backup) {
        this.backup = backup;
    }

    /**
     * Deletes the backup file on the SD card.
     */
    public final void onClick(DialogInterface dialog, int which) {
        this.backup.deleteBackup();
    }
}
