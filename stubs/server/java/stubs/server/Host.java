/*
 * Installs the stand-in plugin package into the Robolectric host the way a user installs the
 * plugin APK: a package whose sourceDir/publicSourceDir point at the plugin's own resource apk
 * (built by aapt from stubs/plugin). Its classes come from the class path. Its signature is not
 * the app's maker's, so the app counts it unofficial.
 */
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

public final class Host {
	public static final String PLUGIN_PACKAGE = "me.obsadex.open.oks.discuzx";

	public static void installPlugin(Context ctx, String apkPath) {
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
	}
}
