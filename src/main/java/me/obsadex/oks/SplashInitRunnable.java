package me.obsadex.oks;

final class SplashInitRunnable implements Runnable {
    final SplashScreen splash;

    SplashInitRunnable(SplashScreen splash) {
        this.splash = splash;
    }

    /**
     * Moves on from the splash screen to the next screen.
     */
    public final void run() {
        this.splash.enterNextScreen();
    }
}
