/*
 * Click handler for a Backup notice button that only dismisses the dialog; the held Backup is not
 * read here.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

final class BackupNoticeDismissListener implements DialogInterface.OnClickListener {
    final Backup backup;

    BackupNoticeDismissListener(Backup backup) {
        this.backup = backup;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
