/* Stand-in for the AdsMogo ad SDK (an outside ad service, not served by any registry): the interstitial config. */
package com.adsmogo.interstitial;

public interface AdsMogoConfigInterface {
}
