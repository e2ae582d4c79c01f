/*
 * Callback for a points update, which receives either the new points or an error message.
 */
package com.valneno.sdkoffer;

public interface QuMiNotifier {
	void getUpdatePoints(int points);

	void getUpdatePointsFailed(String error);
}
