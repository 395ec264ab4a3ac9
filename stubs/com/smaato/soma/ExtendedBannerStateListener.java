// Stand-in for the ad SDK's ExtendedBannerStateListener (no real ad service).
package com.smaato.soma;

public interface ExtendedBannerStateListener {

    void onBannerShown(BaseView view);

    void onBannerClosed(BaseView view);

    void onAdExpanded();
}
