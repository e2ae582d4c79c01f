/* Stand-in for the Domob ad SDK (an outside ad service, not served by any registry): the banner's ad web view. */
package cn.domob.android.ads.banner;

import android.content.Context;

import cn.domob.android.ads.BaseWebView;
import cn.domob.android.ads.WebViewUrlListener;

public class DomobWebView extends BaseWebView {
	private BannerCloseListener closeListener;
	private WebViewUrlListener interceptListener;

	public DomobWebView(Context context, String kind, int flags) { super(context); }

	public void setCloseListener(BannerCloseListener listener) { this.closeListener = listener; }

	public void setInterceptListener(WebViewUrlListener listener) { this.interceptListener = listener; }

	/** Loads the URL, or the data with the URL as base when data is given. */
	public void load(String url, String data) {
		if (data == null)
			loadUrl(url);
		else
			loadDataWithBaseURL(url, data, "text/html", "UTF-8", null);
	}
}
