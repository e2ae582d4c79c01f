/*
 * Confirm button of the delete-task dialog, which deletes the task with the stored id and then
 * closes the task detail popup.
 */
package me.obsadex.oks;

import android.content.DialogInterface;
import android.widget.PopupWindow;

final class DeleteTaskConfirmListener implements DialogInterface.OnClickListener {
    final DeleteTaskPromptListener parent;
    private final int taskId;
    private final PopupWindow popup;

    DeleteTaskConfirmListener(DeleteTaskPromptListener parent, int taskId, PopupWindow popup) {
        this.parent = parent;
        this.taskId = taskId;
        this.popup = popup;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The activity is reached through the prompt listener's TaskItemClickListener parent, and
        // the popup is dismissed only after the delete call returns.
        this.parent.parent.activity.deleteTask(this.taskId);
        this.popup.dismiss();
    }
}
