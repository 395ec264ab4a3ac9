// Stand-in for the ad SDK's Video (no real ad service): plays no video; a received local banner is
// ready at once, and showing it opens and ends it.
package com.smaato.soma.video;

import android.content.Context;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdSettings;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.multiadformat.MultiFormatAdWrapper;

public class Video implements MultiFormatAdWrapper {
    private ExtendedVASTAdListener vastAdListener;

    public Video(Context context) {
    }

    public void applyAdSettings(AdSettings adSettings) {
    }

    public void applyUserSettings(UserSettings userSettings) {
    }

    public void setVastAdListener(ExtendedVASTAdListener vastAdListener) {
        this.vastAdListener = vastAdListener;
    }

    /**
     * MultiFormatInterstitial hands on only banners that arrived without error.
     */
    public void onBannerReceived(AdDownloaderInterface downloader, ReceivedBannerInterface banner) {
        vastAdListener.onReadyToShow();
    }

    @Override
    public void show() {
        vastAdListener.onWillShow();
        vastAdListener.onWillClose();
    }
}
