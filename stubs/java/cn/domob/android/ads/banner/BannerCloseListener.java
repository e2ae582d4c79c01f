/* Stand-in for the Domob ad SDK (an outside ad service, not served by any registry): the banner's close listener. */
package cn.domob.android.ads.banner;

final class BannerCloseListener {
	final BannerLoadTask loadTask;

	BannerCloseListener(BannerLoadTask loadTask) { this.loadTask = loadTask; }
}
