package me.obsadex.oks;

import android.view.View;
import android.widget.PopupWindow;

final class ClosePopupListener implements View.OnClickListener {
	ClosePopupListener(TaskItemClickListener paramTaskItemClickListener,
			PopupWindow paramPopupWindow) {
		owner = paramTaskItemClickListener;
		window = paramPopupWindow;
	}

	@Override
	public final void onClick(View paramView) {
		window.dismiss();
	}

	final TaskItemClickListener owner;
	private final PopupWindow window;
}
