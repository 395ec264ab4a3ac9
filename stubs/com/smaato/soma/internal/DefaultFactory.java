// Stand-in for the ad SDK's DefaultFactory (no real ad service).
package com.smaato.soma.internal;

import android.content.Context;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.BaseView;
import com.smaato.soma.internal.requests.AdDownloader;

public final class DefaultFactory {
    private static final DefaultFactory INSTANCE = new DefaultFactory();

    public static DefaultFactory getInstance() {
        return INSTANCE;
    }

    public AdDownloaderInterface createAdDownloader(Context context, BaseView bannerView) {
        return new AdDownloader();
    }
}
