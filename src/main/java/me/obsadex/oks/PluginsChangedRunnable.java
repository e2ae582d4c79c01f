package me.obsadex.oks;

import me.obsadex.oks.tools.NetUtils;

final class PluginsChangedRunnable implements Runnable {
    final SplashScreen splash;

    PluginsChangedRunnable(SplashScreen splash) {
        this.splash = splash;
    }

    /**
     * Flags that the plugin check found a change, so the main screen rescans its plugins.
     */
    public final void run() {
        NetUtils.pluginsChanged = true;
    }
}
