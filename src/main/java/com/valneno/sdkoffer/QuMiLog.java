/*
 * Forwards info and error messages to Android's Log under the given tag.
 */
package com.valneno.sdkoffer;

import android.util.Log;

public class QuMiLog {
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
