/*
 * Stand-in for the DiscuzX sign-in plugin package (an outside package): its config view, whose
 * config is the forum's address (the EditText tagged "address" in the plugin's config_layout).
 */
package me.obsadex.open.oks.discuzx;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

public class ManageTask {
	public View initView(Context context, View view, String cfg) {
		((EditText) view.findViewWithTag("address")).setText(cfg);
		return view;
	}

	public boolean dataValidator(Context context, View view) {
		return getConfigData(context, view).length() > 0;
	}

	public String getConfigData(Context context, View view) {
		return ((EditText) view.findViewWithTag("address")).getText().toString().trim();
	}
}
