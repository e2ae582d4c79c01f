/* Stand-in for the Domob ad SDK (an outside ad service, not served by any registry): the splash ad.
 * A plain stand-in: it is always ready and, when shown, reports present and then dismissed. */
package cn.domob.android.ads;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public class DomobSplashAd {
	private DomobSplashAdListener listener;

	public DomobSplashAd(Context context, String publisherId, String placementId, DomobSplashMode mode) { }

	public void setSplashAdListener(DomobSplashAdListener listener) { this.listener = listener; }

	public boolean isSplashAdReady() { return true; }

	/** Shows the ad in the container: reports it present, then dismissed. */
	public void splash(Context context, View container) {
		Handler handler = new Handler();
		handler.post(() -> listener.onSplashPresent());
		handler.post(() -> listener.onSplashDismiss());
	}

	/** The splash ad modes. */
	public enum DomobSplashMode {
		DomobSplashModeFullScreen
	}
}
