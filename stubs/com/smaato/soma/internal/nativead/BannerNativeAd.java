// Stand-in for the ad SDK's BannerNativeAd (no real ad service).
package com.smaato.soma.internal.nativead;

public class BannerNativeAd {
}
