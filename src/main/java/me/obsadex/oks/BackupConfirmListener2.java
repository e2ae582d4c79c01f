package me.obsadex.oks;

import android.content.DialogInterface;

final class BackupConfirmListener2 implements DialogInterface.OnClickListener {
    final Backup backup;

    BackupConfirmListener2(Backup backup) {
        this.backup = backup;
    }

    /**
     * Runs the backup step tied to this dialog's confirm button.
     */
    public final void onClick(DialogInterface dialog, int which) {
        this.backup.restoreFromSdCard();
    }
}
