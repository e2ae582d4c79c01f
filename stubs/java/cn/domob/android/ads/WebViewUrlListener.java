/* Stand-in for the Domob ad SDK (an outside ad service, not served by any registry): the listener of URLs an ad web view meets. */
package cn.domob.android.ads;

public interface WebViewUrlListener {
	void onUrl(BaseWebView view, String url);
}
