/*
 * Confirm handler for the task-delete dialog; it calls the ManageTask activity's deleteTask with
 * the task id captured when the dialog was built.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

final class DeleteTaskListener implements DialogInterface.OnClickListener {
	DeleteTaskListener(TaskLongClickListener owner,
			int taskId) {
		this.owner = owner;
		this.taskId = taskId;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		this.owner.owner.deleteTask(this.taskId);
	}

	final TaskLongClickListener owner;
	private final int taskId;
}
