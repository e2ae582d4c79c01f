/*
 * Cancel button of the delete-task confirmation built by DeleteTaskPromptListener; it dismisses
 * the dialog and leaves the task and its popup untouched.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

final class DeleteTaskCancelListener implements DialogInterface.OnClickListener {
    final DeleteTaskPromptListener parent;

    DeleteTaskCancelListener(DeleteTaskPromptListener parent) {
        this.parent = parent;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
