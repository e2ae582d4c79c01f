/*
 * Thin wrapper over one private SharedPreferences file named by the caller. Each put commits its
 * edit synchronously, and getValue returns null for a key that was never stored.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.content.SharedPreferences;

public class AppStatsStore {
	private SharedPreferences prefs;

	public AppStatsStore(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public void putValue(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String getValue(String key) {
		return prefs.getString(key, null);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public void putLong(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}
}
