package me.obsadex.oks;

import me.obsadex.oks.tools.NetUtils;

final class FlagSetRunnable implements Runnable {
    final SplashScreen splash;

    private FlagSetRunnable(SplashScreen splash) {
        this.splash = splash;
    }

    FlagSetRunnable(SplashScreen splash, byte unused) {
        this(splash);
    }

    /**
     * Marks the proxy check as done for the whole app.
     */
    public final void run() {
        NetUtils.proxyChecked = true;
    }
}
