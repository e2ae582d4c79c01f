/*
 * Layout that requests a display ad when it is built, then swaps in the returned view or logs the
 * failure.
 */
package com.valneno.sdkoffer;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements DisplayAdNotifier {
	static Context ctx;

	public AdView(Context context) {
		super(context);
		ctx = context;
		QuMiConnect.getQumiConnectInstance().getDisplayAd(this);
	}

	public void getDisplayAdResponse(final View view) {
		// post queues the swap on this view's message queue, which runs on the UI thread.
		post(new Runnable() {
			public void run() {
				removeAllViews();
				addView(view);
			}
		});
	}

	public void getDisplayAdResponseFailed(String error) {
		QuMiLog.i("AdView", error);
	}
}
