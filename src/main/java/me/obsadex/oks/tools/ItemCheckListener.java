/*
 * Per-row checkbox listener for a TaskListAdapter. It records the row's checked state by position
 * in the adapter's shared checkedStates map. It then shows the action button and hides the status
 * text while at least one row is checked, and reverses that when none are.
 */
package me.obsadex.oks.tools;

import android.view.View;
import android.widget.CompoundButton;

final class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {
	final TaskListAdapter adapter;
	private final int position;

	ItemCheckListener(TaskListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		adapter.checkedStates.put(Integer.valueOf(this.position),
				isChecked);
		// Reads back the value just stored, so this branch is taken exactly when isChecked is
		// true.
		if (((Boolean) adapter.checkedStates.get(Integer.valueOf(this.position)))
				.booleanValue()) {
			adapter.getActionButton().setVisibility(View.VISIBLE);
			adapter.getStatusText().setVisibility(View.GONE);
		} else {
			// Unchecking a row hides the button only if hasSelection() finds no other checked row.
			if (!adapter.hasSelection()) {
				adapter.getActionButton().setVisibility(View.GONE);
				adapter.getStatusText().setVisibility(View.VISIBLE);
			} else {
				adapter.getActionButton().setVisibility(View.VISIBLE);
				adapter.getStatusText().setVisibility(View.GONE);
			}
		}
	}
}
