package com.smaato.soma.nativead;

import com.smaato.soma.ErrorCode;
import com.smaato.soma.internal.nativead.BannerNativeAd;

/**
 * Callback for the result of a mediated native ad request.
 */
public interface MediationNativeAdListener {

    /**
     * Called when the native ad has been loaded.
     *
     * @param ad Loaded ad.
     */
    void onAdLoaded(BannerNativeAd ad);

    /**
     * Called when the native ad has failed to be loaded.
     *
     * @param mediationError failure details
     * @param message        failure details
     */
    void onAdFailed(ErrorCode mediationError, String message);

}
