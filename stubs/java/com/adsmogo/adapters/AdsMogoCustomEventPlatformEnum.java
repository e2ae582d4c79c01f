/* Stand-in for the AdsMogo ad SDK (an outside ad service, not served by any registry): the custom platform ids. */
package com.adsmogo.adapters;

public enum AdsMogoCustomEventPlatformEnum {
	AdsMogoCustomEventPlatform_1
}
