/*
 * Stand-in for the host device's part that Robolectric leaves out: an active network (WiFi or
 * mobile), an SD card, a device id, the binding of the app's bound service, running the services
 * the app starts and stops, and letting the main looper and the app's background threads run for
 * a while. It also installs the stand-in plugin package the way a user installs the plugin APK: a
 * package whose sourceDir/publicSourceDir point at the plugin's own resource apk (built by aapt
 * from stubs/plugin). Its classes come from the class path. Its signature is not the app's
 * maker's, so the app counts it unofficial.
 */
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import me.obsadex.oks.tools.UpdateService;

public final class Host {
	public static final String PLUGIN_PACKAGE = "me.obsadex.open.oks.discuzx";

	public static void installPlugin(Context ctx, String apkPath) throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = PLUGIN_PACKAGE;
		pi.versionCode = 1;
		pi.versionName = "1.0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = PLUGIN_PACKAGE;
		pi.applicationInfo.sourceDir = apkPath;
		pi.applicationInfo.publicSourceDir = apkPath;
		pi.signatures = new Signature[] { new Signature("stand-in plugin, not signed by the app's maker".getBytes()) };
		shadowOf(ctx.getPackageManager()).installPackage(pi);
		// The launcher's icon of the package is the plugin's own plugin_ico
		Context plugin = ctx.createPackageContext(PLUGIN_PACKAGE, 0);
		shadowOf(ctx.getPackageManager()).setApplicationIcon(PLUGIN_PACKAGE, plugin.getResources()
				.getDrawable(plugin.getResources().getIdentifier("plugin_ico", "drawable", PLUGIN_PACKAGE)));
	}

	static final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();

	/** Brings the device up: the network of the given type, the plugin, the update service's binding. */
	public static void boot(Context ctx, int networkType) throws Exception {
		running.clear();
		network(ctx, networkType);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		installPlugin(ctx, System.getProperty("plugin.apk"));
		ServiceController<UpdateService> update = Robolectric.buildService(UpdateService.class).create();
		running.put(UpdateService.class, update);
		shadowOf((Application) ctx.getApplicationContext()).setComponentNameAndServiceForBindService(new ComponentName(ctx, UpdateService.class),
						update.get().onBind(new Intent(ctx, UpdateService.class)));
	}

	public static void network(Context ctx, int type) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "mobile");
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Lets the app run for about ms milliseconds, starting and stopping the services it asks for. */
	public static void run(Context ctx, long ms) throws Exception {
		ShadowApplication app = shadowOf((Application) ctx.getApplicationContext());
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
			Intent intent;
			while ((intent = app.getNextStartedService()) != null) {
				Class<?> cls = Class.forName(intent.getComponent().getClassName());
				ServiceController<? extends Service> service = running.get(cls);
				if (service == null) {
					service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create();
					running.put(cls, service);
				}
				service.withIntent(intent).startCommand(0, 1);
				destroySelfStopped();
			}
			destroySelfStopped();
			while ((intent = app.getNextStoppedService()) != null) {
				ServiceController<? extends Service> service = running.remove(Class.forName(intent.getComponent().getClassName()));
				if (service != null)
					service.destroy();
			}
		}
	}

	/** Destroys the services that stopped themselves, as the device does before what they started answers. */
	static void destroySelfStopped() {
		for (Map.Entry<Class<?>, ServiceController<? extends Service>> e : new HashMap<>(running).entrySet())
			if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
				running.remove(e.getKey());
				e.getValue().destroy();
			}
	}

	/** The running instance of a service the app started, or null. */
	public static <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> service = running.get(cls);
		return service == null ? null : cls.cast(service.get());
	}
}
