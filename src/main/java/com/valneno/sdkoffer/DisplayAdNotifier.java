/*
 * Callback for a display ad request, which receives either the ad view or an error message.
 */
package com.valneno.sdkoffer;

import android.view.View;

public interface DisplayAdNotifier {
	void getDisplayAdResponse(View view);

	void getDisplayAdResponseFailed(String error);
}
