// Stand-in for the ad SDK's interstitial event dispatcher (no real ad service): hands the screen's
// events to the interstitial's listener.
package com.smaato.soma.interstitial;

public class InterstitialAdDispatcher {
    private InterstitialAdListener listener;

    void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void dispatchOnShow() {
        if (listener != null) {
            listener.onAdShown();
        }
    }

    public void dispatchOnClose() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    public void dispatchOnExpand() {
        if (listener instanceof ExtendedInterstitialAdListener) {
            ((ExtendedInterstitialAdListener) listener).onAdExpanded();
        }
    }
}
