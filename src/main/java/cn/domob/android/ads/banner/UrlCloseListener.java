package cn.domob.android.ads.banner;

import android.net.Uri;

import cn.domob.android.ads.BaseWebView;
import cn.domob.android.ads.WebViewUrlListener;

final class UrlCloseListener implements WebViewUrlListener {
    final BannerController controller;
    final DomobWebView webView;
    UrlCloseListener(BannerController controller, DomobWebView webView) { this.controller = controller; this.webView = webView; }
    /**
     * The startsWith check only looks at the prefix, so the host must also be "close" to close the
     * ad.
     */
    @Override
    public final void onUrl(BaseWebView view, final String url) {
        // A "domob" URL with host "close" closes the ad; any other URL goes to the controller.
        if (url.startsWith("domob") && "close".equals(Uri.parse(url).getHost())) {
            this.controller.close();
        } else {
            // Passes false here, unlike the banner's intercept listener, which passes true.
            this.controller.handleUrl(url, false);
        }
    }
}
