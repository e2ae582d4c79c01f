package me.obsadex.oks;

import android.view.View;
import android.widget.PopupWindow;

final class ClosePopupButtonListener implements View.OnClickListener {
	ClosePopupButtonListener(
			PluginItemClickListener paramPluginItemClickListener,
			PopupWindow paramPopupWindow) {
		owner = paramPluginItemClickListener;
		window = paramPopupWindow;
	}

	@Override
	public final void onClick(View paramView) {
		window.dismiss();
	}

	final PluginItemClickListener owner;
	private final PopupWindow window;
}
