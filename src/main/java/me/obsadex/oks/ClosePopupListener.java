/*
 * Click handler created with a TaskItemClickListener and a PopupWindow; a click simply dismisses
 * that popup.
 */
package me.obsadex.oks;

import android.view.View;
import android.widget.PopupWindow;

final class ClosePopupListener implements View.OnClickListener {
	ClosePopupListener(TaskItemClickListener owner,
			PopupWindow window) {
		this.owner = owner;
		this.window = window;
	}

	@Override
	public final void onClick(View view) {
		window.dismiss();
	}

	final TaskItemClickListener owner;
	private final PopupWindow window;
}
