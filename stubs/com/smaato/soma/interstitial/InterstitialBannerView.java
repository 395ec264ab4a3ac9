// Stand-in for the ad SDK's InterstitialBannerView (no real ad service): the local banner shown by
// InterstitialActivity. It reports itself shown when the screen is created, and a tap expands it.
package com.smaato.soma.interstitial;

import android.app.Activity;
import android.content.Context;

import com.smaato.soma.BaseView;
import com.smaato.soma.ExtendedBannerStateListener;

public class InterstitialBannerView extends BaseView {
    private final InterstitialAdDispatcher interstitialAdDispatcher = new InterstitialAdDispatcher();
    private ExtendedBannerStateListener bannerStateListener;

    public InterstitialBannerView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (bannerStateListener != null) {
                bannerStateListener.onAdExpanded();
            }
        });
    }

    public InterstitialAdDispatcher getInterstitialAdDispatcher() {
        return interstitialAdDispatcher;
    }

    /**
     * The local banner needs no activity of its own.
     */
    public void setContext(Activity activity) {
    }

    public void setBannerStateListener(ExtendedBannerStateListener bannerStateListener) {
        this.bannerStateListener = bannerStateListener;
    }

    public void onActivityCreated() {
        if (bannerStateListener != null) {
            bannerStateListener.onBannerShown(this);
        }
    }

    public void onActivityDestroyed() {
        bannerStateListener = null;
    }
}
