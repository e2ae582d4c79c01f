package me.obsadex.oks;

import me.obsadex.oks.tools.NetUtils;

final class FlagSetRunnable implements Runnable {
    final SplashScreen splash;

    FlagSetRunnable(SplashScreen splash) {
        this.splash = splash;
    }

    /**
     * Marks the proxy check as done for the whole app.
     */
    public final void run() {
        NetUtils.proxyChecked = true;
    }
}
