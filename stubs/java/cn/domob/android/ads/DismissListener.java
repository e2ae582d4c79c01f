/* Stand-in for the Domob ad SDK (an outside ad service, not served by any registry): the dismiss listener. */
package cn.domob.android.ads;

public interface DismissListener {
	void onDismiss();
}
