/* Stand-in for the AdsMogo ad SDK (an outside ad service, not served by any registry): the banner listener. */
package com.adsmogo.controller.listener;

import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;

public interface AdsMogoListener {
	void onReceiveAd(ViewGroup layout, String nid);

	void onRequestAd(String nid);

	void onClickAd(String nid);

	void onRealClickAd();

	void onCloseMogoDialog();

	boolean onCloseAd();

	Class getCustomEvemtPlatformAdapterClass(AdsMogoCustomEventPlatformEnum platform);

	void onFailedReceiveAd();
}
