package me.obsadex.oks;

import me.obsadex.oks.tools.NetUtils;

final class ContextInitRunnable implements Runnable {
    final SplashScreen splash;

    private ContextInitRunnable(SplashScreen splash) {
        this.splash = splash;
    }

    ContextInitRunnable(SplashScreen splash, byte unused) {
        this(splash);
    }

    /**
     * Runs the proxy check with the application context, so it does not hold on to the splash
     * activity.
     */
    public final void run() {
        NetUtils.checkProxy(this.splash.getApplicationContext());
    }
}
