package me.obsadex.oks;

import android.widget.CompoundButton;

final class MobileCheckSyncListener implements CompoundButton.OnCheckedChangeListener {
	MobileCheckSyncListener(Setting paramSetting) {
		this.owner = paramSetting;
	}

	@Override
	public final void onCheckedChanged(CompoundButton paramCompoundButton,
			boolean paramBoolean) {
		if ((!paramBoolean) && (!this.owner.wifiCheckBox.isChecked()))
			this.owner.autoSignCheckBox.setChecked(false);
	}

	final Setting owner;
}
