/*
 * Callbacks for an interstitial ad's load, close, click, show and failure events.
 */
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {

    void onAdLoaded();

    void onAdClosed();

    void onAdClicked();

    void onAdShown();

    void onAdFailed();

}
