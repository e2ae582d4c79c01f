/*
 * Runnable that calls SplashScreen.enterNextScreen when run, so the move can be scheduled as a
 * task.
 */
package me.obsadex.oks;

final class EnterNextScreenRunnable implements Runnable {
    final SplashScreen splash;

    EnterNextScreenRunnable(SplashScreen splash) {
        this.splash = splash;
    }

    public final void run() {
        this.splash.enterNextScreen();
    }
}
