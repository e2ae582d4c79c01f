/*
 * Shows the splash ad inside R.id.splashLayout when it is ready, and otherwise falls back to
 * SplashScreen.delayedEnter so the app still moves on.
 */
package me.obsadex.oks;

final class ShowSplashAdRunnable implements Runnable {
    final SplashScreen splash;

    ShowSplashAdRunnable(SplashScreen splash) {
        this.splash = splash;
    }

    public final void run() {
        if(this.splash.splashAd.isSplashAdReady()) {
            this.splash.splashAd.splash(this.splash, this.splash.findViewById(R.id.splashLayout));
        } else {
            this.splash.delayedEnter();
        }
    }
}
