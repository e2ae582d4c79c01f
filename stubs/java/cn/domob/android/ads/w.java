/* Stand-in for the Domob ad SDK (an outside ad service, not served by any registry): the splash ad modes. */
package cn.domob.android.ads;

public enum w {
	DomobSplashModeFullScreen
}
