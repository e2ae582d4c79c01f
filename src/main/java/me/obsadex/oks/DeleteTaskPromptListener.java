/*
 * Delete button in a task's detail popup, which asks for confirmation before anything is removed.
 * It wires DeleteTaskConfirmListener to do the deletion and DeleteTaskCancelListener to just close
 * the dialog.
 */
package me.obsadex.oks;

import android.view.View;
import android.widget.PopupWindow;

import me.obsadex.oks.tools.PromptUtils;

final class DeleteTaskPromptListener implements View.OnClickListener {
    final TaskItemClickListener parent;
    private final String title;
    private final int taskId;
    private final PopupWindow popup;

    DeleteTaskPromptListener(TaskItemClickListener parent, String title, int taskId, PopupWindow popup) {
        this.parent = parent;
        this.title = title;
        this.taskId = taskId;
        this.popup = popup;
    }

    public final void onClick(View view) {
        // The popup goes to the confirm side only, so a confirmed delete also closes it while
        // cancelling leaves it open.
        DeleteTaskConfirmListener confirmListener = new DeleteTaskConfirmListener(this, this.taskId, this.popup);
        DeleteTaskCancelListener cancelListener = new DeleteTaskCancelListener(this);
        // The task title is quoted in the message so the user can see which task the dialog is
        // about.
        String message = "是否要删除“" + this.title + "”任务";
        PromptUtils.showConfirmDialog(this.parent.activity, "警告", message, "确定", "取消", confirmListener, cancelListener);
    }
}
