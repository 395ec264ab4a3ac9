// Stand-in for the ad SDK's AdSettings (no real ad service).
package com.smaato.soma;

public class AdSettings {
    private AdType adType = AdType.DISPLAY;

    public void overrideAdType(AdType adType) {
        this.adType = adType;
    }
}
