/* Stand-in for the AdsMogo ad SDK (an outside ad service, not served by any registry): the base of custom platform adapters. */
package com.adsmogo.adapters;

import android.app.Activity;
import android.view.View;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;

public abstract class AdsMogoCustomEventPlatformAdapter {
	private final AdsMogoLayout layout;

	public AdsMogoCustomEventPlatformAdapter(AdsMogoLayout layout, Ration ration) { this.layout = layout; }

	public AdsMogoCustomEventPlatformAdapter(AdsMogoConfigInterface configInterface, Ration ration) { this.layout = null; }

	public abstract void onFinish();

	public abstract void onHandle(AdsMogoLayout layout, Activity activity);

	public abstract void requestTimeOut();

	public Activity getAdsMogoActivity() { return layout == null ? null : layout.activity; }

	public void requestAdFail(View adView) { }
}
