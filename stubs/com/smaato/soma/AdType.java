// Stand-in for the ad SDK's AdType (no real ad service).
package com.smaato.soma;

public enum AdType {
    DISPLAY, IMAGE, RICH_MEDIA, VIDEO, VAST, MULTI_AD_FORMAT_INTERSTITIAL
}
