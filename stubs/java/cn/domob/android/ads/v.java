/* Stand-in for the Domob ad SDK (an outside ad service, not served by any registry): the splash ad.
 * A plain stand-in: it is always ready and, when shown, reports present and then dismissed. */
package cn.domob.android.ads;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public class v {
	private x listener;

	public v(Context context, String publisherId, String placementId, w mode) { }

	/** Sets the splash listener. */
	public void a(x listener) { this.listener = listener; }

	/** Whether the ad is ready to show. */
	public boolean a() { return true; }

	/** Shows the ad in the container: reports it present, then dismissed. */
	public void a(Context context, View container) {
		Handler handler = new Handler();
		handler.post(() -> listener.a_());
		handler.post(() -> listener.b_());
	}
}
