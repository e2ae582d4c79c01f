/*
 * Callbacks from the splash ad library. A dismissed ad moves on through onSplashTimeout and a
 * failed load falls back to delayedEnter, so the splash screen leaves in both cases; presentation
 * is only logged.
 */
package me.obsadex.oks;

final class SplashAdListener implements cn.domob.android.ads.DomobSplashAdListener {
    final SplashScreen splash;

    SplashAdListener(SplashScreen splash) {
        this.splash = splash;
    }

    public final void onSplashPresent() {
        System.out.println("SplashPresent");
    }

    public final void onSplashDismiss() {
        System.out.println("SplashDismiss");
        this.splash.onSplashTimeout();
    }

    public final void onSplashLoadFailed() {
        System.out.println("SplashLoadFailed");
        this.splash.delayedEnter();
    }
}
