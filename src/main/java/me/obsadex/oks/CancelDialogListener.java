/*
 * Cancel handler for the task-delete confirmation; it only dismisses the dialog and leaves the
 * task untouched.
 */
package me.obsadex.oks;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	CancelDialogListener(TaskLongClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		dialog.dismiss();
	}

	final TaskLongClickListener owner;
}
