/*
 * Runnable that runs NetUtils.checkProxy with the splash screen's application context, so the
 * check can be scheduled apart from the activity.
 */
package me.obsadex.oks;

import me.obsadex.oks.tools.NetUtils;

final class ProxyCheckRunnable implements Runnable {
    final SplashScreen splash;

    ProxyCheckRunnable(SplashScreen splash) {
        this.splash = splash;
    }

    public final void run() {
        NetUtils.checkProxy(this.splash.getApplicationContext());
    }
}
