/*
 * Confirm button of Backup's restore dialog, which hands the restore to Backup itself; the dialog
 * and button are not checked here.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

final class RestoreConfirmListener implements DialogInterface.OnClickListener {
    final Backup backup;

    RestoreConfirmListener(Backup backup) {
        this.backup = backup;
    }

    /**
     * Restores the SD-card backup over the database.
     */
    public final void onClick(DialogInterface dialog, int which) {
        this.backup.restoreFromSdCard();
    }
}
