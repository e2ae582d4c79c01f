/* Stand-in for the Domob ad SDK (an outside ad service, not served by any registry): its error codes. */
package cn.domob.android.ads;

public enum ErrorCode {
	INTERNAL_ERROR
}
