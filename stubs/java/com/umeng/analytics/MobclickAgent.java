/* Stand-in for the Umeng analytics SDK (an outside analytics service, not served by any registry):
 * a plain stand-in that records nothing. */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
	public static void onPause(Context context) { }

	public static void onResume(Context context) { }

	public static void onEvent(Context context, String eventId, String value) { }

	public static void onEvent(Context context, String eventId, Map<String, String> values) { }
}
