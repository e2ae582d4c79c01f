/*
 * Builds the banner's web view, stores it on the controller, and loads the ad content into it. The
 * view is sized to the controller's ad size, and its close and URL-intercept listeners reach the
 * controller through this task. How the view loads depends on the content type: a URL, or inline
 * data with a base URL.
 */
package cn.domob.android.ads.banner;

import android.widget.FrameLayout;

import cn.domob.android.ads.AdContent;
import cn.domob.android.ads.ErrorCode;

final class BannerLoadTask implements Runnable {
    final BannerController controller;
    final AdContent content;

    BannerLoadTask(BannerController controller, AdContent content) {
        super();

        this.controller = controller;
        this.content = content;
    }

    @Override
    public final void run() {
        final DomobWebView webView =
                new DomobWebView(this.controller.context, "banner", 0);
        webView.setLayoutParams(new FrameLayout.LayoutParams(this.controller.size.getWidth(),
                this.controller.size.getHeight()));
        // The view is stored on the controller before any load starts.
        this.controller.webView = webView;
        webView.setCloseListener(new BannerCloseListener(this));
        webView.setInterceptListener(new UrlInterceptListener(this));

        final String contentType = this.content.getContentType();
        // A null or empty type reports INTERNAL_ERROR, yet the view stays created and stored on
        // the controller.
        if (contentType == null || contentType.length() == 0) {
            this.controller.LOG.w("Content type is not available.");
            this.controller.onError(ErrorCode.INTERNAL_ERROR, "Content type is illegal.");
        } else if (contentType.equals("url")) {
            this.controller.LOG
                    .d("Get an DomobWebView instance and load with URL:"
                            + this.content.getUrl());
            // A null data argument makes the view load the URL itself.
            webView.load(this.content.getUrl(), null);
        } else if (contentType.equals("content")) {
            this.controller.LOG.d(String.format(
                    "Get an DomobWebView instance and load data = [%s] with base URL=[%s]",
                    this.content.getData(), this.content.getBaseUrl()));
            // Any non-empty type other than "url" or "content" matches no branch and loads
            // nothing.
            webView.load(this.content.getBaseUrl(), this.content.getData());
        }
    }
}
