/*
 * Adds expand and will-cancel callbacks to the base interstitial listener.
 */
package com.smaato.soma.interstitial;

public interface ExtendedInterstitialAdListener extends InterstitialAdListener {
	void onAdExpanded();

	void onWillCancel();
}
