/*
 * Ad-mediation callback listener whose event hooks are empty; its one real behavior is telling the
 * mediation SDK which adapter class to instantiate for a custom platform slot, mapping only the
 * first slot to CustomQuMiAdapter.
 */
package me.obsadex.oks.tools;

import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoCustomEventPlatformEnum;
import com.adsmogo.controller.listener.AdsMogoListener;

public final class AdsMogoQuMiListener implements AdsMogoListener {
	@Override
	public final void onReceiveAd(ViewGroup layout, String nid) {
	}
	
	@Override
	public final void onRequestAd(String nid) {
	}

	@Override
	public final void onClickAd(String nid) {
	}

	@Override
	public final void onRealClickAd() {
	}

	@Override
	public final void onCloseMogoDialog() {
	}

	@Override
	public final boolean onCloseAd() {
		// Reports false for every close event and does nothing else.
		return false;
	}

	@Override
	public final Class getCustomEvemtPlatformAdapterClass(
			AdsMogoCustomEventPlatformEnum platform) {
		// 如果是对应渠道，则返回此渠道的adapter类。
        if (AdsMogoCustomEventPlatformEnum.AdsMogoCustomEventPlatform_1.equals(platform)) { 
            return CustomQuMiAdapter.class; 
        }
		// Any other platform value, including null, gets no custom adapter.
		return null;
	}

	@Override
	public final void onFailedReceiveAd() {
	}
}
