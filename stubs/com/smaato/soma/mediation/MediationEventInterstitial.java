// Stand-in for the ad SDK's MediationEventInterstitial (no real ad service, no mediation network).
package com.smaato.soma.mediation;

public interface MediationEventInterstitial {

    interface MediationEventInterstitialListener {
    }
}
