// Stand-in for the ad SDK's Interstitial (no real ad service): loads a received local banner into
// its view and shows it full screen in InterstitialActivity. Settings and the mediation listener
// are taken and not used, as no request leaves the stand-in.
package com.smaato.soma.interstitial;

import android.content.Context;
import android.content.Intent;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdSettings;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.mediation.MediationEventInterstitial;
import com.smaato.soma.multiadformat.MultiFormatAdWrapper;

public class Interstitial implements MultiFormatAdWrapper {
    private final Context context;
    private final InterstitialBannerView bannerView;
    private InterstitialAdListener adListener;

    public Interstitial(Context context) {
        this.context = context;
        bannerView = new InterstitialBannerView(context);
    }

    public InterstitialBannerView getBannerView() {
        return bannerView;
    }

    public void setMediationListener(MediationEventInterstitial.MediationEventInterstitialListener listener) {
    }

    public void setAdSettings(AdSettings adSettings) {
    }

    public void setUserSettings(UserSettings userSettings) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
        bannerView.getInterstitialAdDispatcher().setListener(adListener);
    }

    public void prepareForLoad() {
    }

    /**
     * MultiFormatInterstitial hands on only banners that arrived without error.
     */
    public void loadReceivedBanner(AdDownloaderInterface downloader, ReceivedBannerInterface banner) {
        bannerView.setText("Ad " + banner.getReceivedAdType());
        adListener.onAdLoaded();
    }

    @Override
    public void show() {
        Intent intent = new Intent(context, InterstitialActivity.class);
        intent.putExtra("interstitialViewCacheId", InterstitialViewCache.add(bannerView));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
