/* Stand-in for the Umeng feedback agent (an outside feedback service, not served by any registry):
 * a plain stand-in; starting feedback only says it is not available. */
package com.umeng.fb;

import android.app.Activity;
import android.widget.Toast;

public class FeedbackAgent {
	private final Activity activity;

	public FeedbackAgent(Activity activity) { this.activity = activity; }

	/** Syncs replies: nothing to sync. */
	public void sync() { }

	/** Starts the feedback screen. */
	public void startFeedbackActivity() {
		Toast.makeText(activity, "反馈服务在此不可用", Toast.LENGTH_SHORT).show();
	}
}
