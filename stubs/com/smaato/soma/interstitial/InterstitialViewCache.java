// Stand-in for the ad SDK's InterstitialViewCache (no real ad service): hands banner views to
// InterstitialActivity by id.
package com.smaato.soma.interstitial;

import java.util.HashMap;
import java.util.Map;

public final class InterstitialViewCache {
    private static final Map<Long, InterstitialBannerView> VIEWS = new HashMap<>();
    private static long lastId;

    static synchronized long add(InterstitialBannerView view) {
        VIEWS.put(++lastId, view);
        return lastId;
    }

    public static synchronized InterstitialBannerView get(Long id) {
        return VIEWS.get(id);
    }
}
