/* Stand-in for the Domob ad SDK (an outside ad service, not served by any registry): the splash ad listener. */
package cn.domob.android.ads;

public interface x {
	/** The ad is present. */
	void a_();

	/** The ad is dismissed. */
	void b_();

	/** The ad failed to load. */
	void c_();
}
