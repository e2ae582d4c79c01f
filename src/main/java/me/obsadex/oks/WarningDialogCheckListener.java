/*
 * When its box becomes checked, shows a warning whose positive button runs AutoSignConfirmListener
 * and negative button runs UncheckCancelListener. Unchecking the box shows nothing.
 */
package me.obsadex.oks;

import android.app.AlertDialog;
import android.widget.CompoundButton;

final class WarningDialogCheckListener implements CompoundButton.OnCheckedChangeListener {
	WarningDialogCheckListener(Setting owner) {
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this.owner);
			// Because the dialog is not cancelable, it can only close through one of its two
			// buttons, so one of those listeners runs.
			builder
					.setTitle("注意事项")
					.setMessage(this.owner.getString(R.string.auto_sign_warning))
					.setCancelable(false)
					.setPositiveButton("开启",
							new AutoSignConfirmListener(this))
					.setNegativeButton("取消",
							new UncheckCancelListener(this));
			builder.create().show();
		}
	}

	final Setting owner;
}
