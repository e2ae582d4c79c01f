/* Stand-in for the Domob ad SDK (an outside ad service, not served by any registry): the banner controller.
 * A plain stand-in with the members the banner classes use. */
package cn.domob.android.ads.banner;

import android.content.Context;
import android.util.Size;

import cn.domob.android.ads.ErrorCode;

public class BannerController {
	Context context;
	Size size;
	DomobWebView webView;
	DomobWebView dismissWebView;
	final Logger LOG = new Logger();

	void onError(ErrorCode code, String message) { LOG.w(code + ": " + message); }

	void dismiss() { }

	void close() { }

	void handleUrl(String url, boolean intercepted) { }

	static final class Logger {
		void d(String message) { android.util.Log.d("DomobSDK", message); }

		void i(String message) { android.util.Log.i("DomobSDK", message); }

		void w(String message) { android.util.Log.w("DomobSDK", message); }
	}
}
