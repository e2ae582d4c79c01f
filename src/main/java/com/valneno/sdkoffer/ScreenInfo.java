/*
 * Reads the default display's metrics and the resource configuration once, at construction, and
 * answers density and layout-size queries from them. Changes made after construction are not
 * reflected.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenInfo {
	private Context context;
	private DisplayMetrics metrics;
	private Configuration configuration;

	public ScreenInfo(Context context) {
		this.context = context;
		this.metrics = new DisplayMetrics();

		WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(this.metrics);

		this.configuration = this.context.getResources().getConfiguration();
	}

	/**
	 * 返回屏幕密度（dpi）
	 */
	public int getScreenDensity() {
		return this.metrics.densityDpi;
	}

	/**
	 * 返回屏幕布局尺寸类别
	 */
	public int getScreenLayoutSize() {
		// Masking keeps only the size bits, so the result is a SCREENLAYOUT_SIZE value such as
		// SCREENLAYOUT_SIZE_NORMAL.
		return this.configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

}
