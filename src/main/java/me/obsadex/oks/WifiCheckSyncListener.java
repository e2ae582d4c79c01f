package me.obsadex.oks;

import android.widget.CompoundButton;

final class WifiCheckSyncListener implements CompoundButton.OnCheckedChangeListener {
	WifiCheckSyncListener(Setting paramSetting) {
		this.owner = paramSetting;
	}

	@Override
	public final void onCheckedChanged(CompoundButton paramCompoundButton,
			boolean paramBoolean) {
		if ((!paramBoolean) && (!this.owner.mobileCheckBox.isChecked()))
			this.owner.autoSignCheckBox.setChecked(false);
	}

	final Setting owner;
}
