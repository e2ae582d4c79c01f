package me.obsadex.oks;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
	SearchTextWatcher(ManageTaskAdd paramManageTaskAdd) {
		this.owner = paramManageTaskAdd;
	}

	@Override
	public final void afterTextChanged(Editable paramEditable) {
	}

	@Override
	public final void beforeTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
	}

	@Override
	public final void onTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
		if (paramCharSequence.length() > 0)
			this.owner.clearSearchButton.setVisibility(0);
		else
			this.owner.clearSearchButton.setVisibility(8);
		String str = "%" + paramCharSequence + "%";
		this.owner.plugins = this.owner.queryPlugins(
				"SELECT * FROM site WHERE pluginname LIKE ? ORDER BY sort ASC",
				new String[] { str });
		this.owner.setupPluginList();
	}

	final ManageTaskAdd owner;
}
