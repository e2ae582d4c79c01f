/*
 * Binding callback for MainActivity's update service. On connect it marks the service bound, keeps
 * the service taken from the local binder and starts an update check.
 */
package me.obsadex.oks;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import me.obsadex.oks.tools.LocalBinder;

final class MainServiceConnection implements ServiceConnection {
    final MainActivity activity;

    MainServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.serviceBound = true;
        // The cast requires the bound service to hand back a LocalBinder.
        this.activity.updateService = ((LocalBinder)binder).getService();
        this.activity.updateService.checkUpdate();
    }

    public final void onServiceDisconnected(ComponentName name) {
    }
}
