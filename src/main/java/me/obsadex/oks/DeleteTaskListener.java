package me.obsadex.oks;

import android.content.DialogInterface;

final class DeleteTaskListener implements DialogInterface.OnClickListener {
	DeleteTaskListener(TaskLongClickListener paramTaskLongClickListener,
			int paramInt) {
		this.owner = paramTaskLongClickListener;
		this.taskId = paramInt;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		this.owner.owner.deleteTask(this.taskId);
	}

	final TaskLongClickListener owner;
	private final int taskId;
}
