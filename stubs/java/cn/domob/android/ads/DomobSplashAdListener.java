/* Stand-in for the Domob ad SDK (an outside ad service, not served by any registry): the splash ad listener. */
package cn.domob.android.ads;

public interface DomobSplashAdListener {
	void onSplashPresent();

	void onSplashDismiss();

	void onSplashLoadFailed();
}
