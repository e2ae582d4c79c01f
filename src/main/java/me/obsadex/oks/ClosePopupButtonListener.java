/*
 * Cancel button handler for the add-task popup built by PluginItemClickListener; it dismisses that
 * popup without saving anything typed into it.
 */
package me.obsadex.oks;

import android.view.View;
import android.widget.PopupWindow;

final class ClosePopupButtonListener implements View.OnClickListener {
	ClosePopupButtonListener(
			PluginItemClickListener owner,
			PopupWindow window) {
		this.owner = owner;
		this.window = window;
	}

	@Override
	public final void onClick(View view) {
		window.dismiss();
	}

	final PluginItemClickListener owner;
	private final PopupWindow window;
}
