/*
 * Intercepts URLs from the banner's web view, logs each one and forwards it to the controller.
 */
package cn.domob.android.ads.banner;

import cn.domob.android.ads.BaseWebView;
import cn.domob.android.ads.WebViewUrlListener;

final class UrlInterceptListener implements WebViewUrlListener {
    final BannerLoadTask loadTask;
    UrlInterceptListener(BannerLoadTask loadTask) { this.loadTask = loadTask; }
    @Override
    public final void onUrl(BaseWebView view, final String url) {
       this.loadTask.controller.LOG.i("Banner BaseWebView 拦截到 URL：" + url);
        // Every URL is forwarded unfiltered, with the flag set to true.
        this.loadTask.controller.handleUrl(url, true);
    }
}
