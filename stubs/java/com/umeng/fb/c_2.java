/* Stand-in for the Umeng feedback agent (an outside feedback service, not served by any registry):
 * a plain stand-in; starting feedback only says it is not available. */
package com.umeng.fb;

import android.app.Activity;
import android.widget.Toast;

public class c_2 {
	private final Activity activity;

	public c_2(Activity activity) { this.activity = activity; }

	/** Syncs replies: nothing to sync. */
	public void b() { }

	/** Starts the feedback screen. */
	public void e() {
		Toast.makeText(activity, "反馈服务在此不可用", Toast.LENGTH_SHORT).show();
	}
}
