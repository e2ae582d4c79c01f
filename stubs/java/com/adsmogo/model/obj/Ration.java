/* Stand-in for the AdsMogo ad SDK (an outside ad service, not served by any registry): an ad platform's share of the traffic. */
package com.adsmogo.model.obj;

public class Ration {
}
