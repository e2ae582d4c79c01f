/*
 * Clears the auto sign-in box when mobile is unchecked while the Wi-Fi box is also unchecked, so
 * auto sign-in cannot stay on with both boxes cleared.
 */
package me.obsadex.oks;

import android.widget.CompoundButton;

final class MobileCheckSyncListener implements CompoundButton.OnCheckedChangeListener {
	MobileCheckSyncListener(Setting owner) {
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if ((!isChecked) && (!this.owner.wifiCheckBox.isChecked()))
			this.owner.autoSignCheckBox.setChecked(false);
	}

	final Setting owner;
}
