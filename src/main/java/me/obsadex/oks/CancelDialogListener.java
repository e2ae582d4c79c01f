package me.obsadex.oks;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	CancelDialogListener(TaskLongClickListener paramTaskLongClickListener) {
		this.owner = paramTaskLongClickListener;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		paramDialogInterface.dismiss();
	}

	final TaskLongClickListener owner;
}
