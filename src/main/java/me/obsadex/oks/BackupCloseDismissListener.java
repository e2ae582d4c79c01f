/*
 * Click handler for a Backup dialog button that only dismisses the dialog; the held Backup is not
 * read here.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

final class BackupCloseDismissListener implements DialogInterface.OnClickListener {
    final Backup backup;

    BackupCloseDismissListener(Backup backup) {
        this.backup = backup;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
