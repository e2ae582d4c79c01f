/*
 * Clears the auto sign-in box when Wi-Fi is unchecked while the mobile box is also unchecked, so
 * auto sign-in cannot stay on with both boxes cleared.
 */
package me.obsadex.oks;

import android.widget.CompoundButton;

final class WifiCheckSyncListener implements CompoundButton.OnCheckedChangeListener {
	WifiCheckSyncListener(Setting owner) {
		this.owner = owner;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if ((!isChecked) && (!this.owner.mobileCheckBox.isChecked()))
			this.owner.autoSignCheckBox.setChecked(false);
	}

	final Setting owner;
}
