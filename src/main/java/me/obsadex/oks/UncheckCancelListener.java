/*
 * Cancel button of a dialog reached through WarningDialogCheckListener. It unticks the owner's
 * auto sign-in check box and then cancels the dialog.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

final class UncheckCancelListener implements DialogInterface.OnClickListener {

    final WarningDialogCheckListener checkListener;

    UncheckCancelListener(WarningDialogCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.checkListener.owner.autoSignCheckBox.setChecked(false);
        dialog.cancel();
    }
}
