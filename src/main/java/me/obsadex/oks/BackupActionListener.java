package me.obsadex.oks;

import android.content.DialogInterface;

final class BackupActionListener implements DialogInterface.OnClickListener {
    final Backup backup;

    BackupActionListener(Backup backup) {
        this.backup = backup;
    }

    /**
     * Starts the backup action chosen in this dialog.
     */
    public final void onClick(DialogInterface dialog, int which) {
        this.backup.deleteBackup();
    }
}
