// Stand-in for the ad SDK's ExtendedVASTAdListener (no real ad service).
package com.smaato.soma.video;

public interface ExtendedVASTAdListener {

    void onReadyToShow();

    void onWillShow();

    void onWillOpenLandingPage();

    void onFailedToLoadAd();

    void onWillClose();

    void onWillCancel();
}
