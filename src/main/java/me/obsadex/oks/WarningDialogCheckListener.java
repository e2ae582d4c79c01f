package me.obsadex.oks;

import android.app.AlertDialog;
import android.widget.CompoundButton;

final class WarningDialogCheckListener implements CompoundButton.OnCheckedChangeListener {
	WarningDialogCheckListener(Setting paramSetting) {
		this.owner = paramSetting;
	}

	@Override
	public final void onCheckedChanged(CompoundButton paramCompoundButton,
			boolean paramBoolean) {
		if (paramBoolean) {
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(
					this.owner);
			localBuilder
					.setTitle("注意事项")
					.setMessage(this.owner.getString(R.string.auto_sign_warning))
					.setCancelable(false)
					.setPositiveButton("开启",
							new AutoSignConfirmListener(this))
					.setNegativeButton("取消",
							new UncheckCancelListener(this));
			localBuilder.create().show();
		}
	}

	final Setting owner;
}
