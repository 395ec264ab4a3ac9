// Stand-in for the ad SDK's NativeAd (no real ad service): counts the images still downloading.
package com.smaato.soma.nativead;

import java.util.concurrent.atomic.AtomicInteger;

public class NativeAd {
    private final AtomicInteger pendingImageCount = new AtomicInteger();

    AtomicInteger getPendingImageCount() {
        return pendingImageCount;
    }

    /**
     * Called as each image arrives; the stand-in has no ad layout to refresh.
     */
    void onImageDownloaded() {
    }
}
