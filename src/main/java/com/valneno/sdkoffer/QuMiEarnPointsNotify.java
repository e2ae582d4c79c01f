/*
 * Callback that receives a count of earned points.
 */
package com.valneno.sdkoffer;

public interface QuMiEarnPointsNotify {
	void earnedQuMiPoints(int points);
}
