/*
 * Handles dismissal of a banner by first notifying the page's script, then dismissing through the
 * controller.
 */
package cn.domob.android.ads.banner;

import cn.domob.android.ads.DismissListener;

final class DismissCallback implements DismissListener {
    final BannerController controller;
    DismissCallback(BannerController controller) { this.controller = controller; }
    @Override 
    public final void onDismiss() {
        // The script call runs only when the page defines domobjs.onDismiss.
        if (this.controller.dismissWebView != null) {
            this.controller.dismissWebView.loadUrl("javascript:(window.domobjs && window.domobjs.onDismiss) ? domobjs.onDismiss() : null");
        }
        // The controller dismisses even when no dismiss view exists.
        this.controller.dismiss();
    }
}
