/*
 * Filters the plugin list as the search text changes, and shows the clear button only while there
 * is text.
 */
package me.obsadex.oks;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class SearchTextWatcher implements TextWatcher {
	SearchTextWatcher(ManageTaskAdd owner) {
		this.owner = owner;
	}

	@Override
	public final void afterTextChanged(Editable editable) {
	}

	@Override
	public final void beforeTextChanged(CharSequence text,
			int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence text,
			int start, int before, int count) {
		if (text.length() > 0)
			this.owner.clearSearchButton.setVisibility(View.VISIBLE);
		else
			this.owner.clearSearchButton.setVisibility(View.GONE);
		// The text is wrapped in % wildcards and bound as a parameter, so typing ma matches any
		// pluginname containing ma. Empty text gives %%, which matches every non-null pluginname.
		String pattern = "%" + text + "%";
		this.owner.plugins = this.owner.queryPlugins(
				"SELECT * FROM site WHERE pluginname LIKE ? ORDER BY sort ASC",
				new String[] { pattern });
		this.owner.setupPluginList();
	}

	final ManageTaskAdd owner;
}
