/* Stand-in for the Domob ad SDK (an outside ad service, not served by any registry): its base ad web view. */
package cn.domob.android.ads;

import android.content.Context;
import android.webkit.WebView;

public class BaseWebView extends WebView {
	public BaseWebView(Context context) { super(context); }
}
