/* Stand-in for the AdsMogo ad SDK (an outside ad service, not served by any registry): the banner layout.
 * A plain stand-in: given its listener, it asks it for the custom platform adapter class, builds the
 * adapter with (layout, Ration) and lets it handle the banner. */
package com.adsmogo.adview;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformAdapter;
import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.controller.listener.AdsMogoListener;
import com.adsmogo.model.obj.Ration;

public class AdsMogoLayout extends RelativeLayout {
	public final Activity activity;
	private AdsMogoCustomEventPlatformAdapter adapter;

	public AdsMogoLayout(Activity activity, String appKey) {
		super(activity);
		this.activity = activity;
	}

	public void setAdsMogoListener(AdsMogoListener listener) {
		Class<?> adapterClass = listener.getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum.AdsMogoCustomEventPlatform_1);
		if (adapterClass == null)
			return;
		try {
			adapter = (AdsMogoCustomEventPlatformAdapter) adapterClass.getConstructor(AdsMogoLayout.class, Ration.class).newInstance(this, new Ration());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		adapter.onHandle(this, activity);
	}

	/** Stops the ad: the adapter finishes. */
	public void clearThread() {
		if (adapter != null)
			adapter.onFinish();
	}
}
