// Stand-in for the ad SDK's AdDownloader (no real ad service): each download answers, on the main
// thread, with a local banner of the type set by setLocalAdType, or with an error when that type is null.
package com.smaato.soma.internal.requests;

import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.AdSettings;
import com.smaato.soma.AdType;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.internal.requests.settings.UserSettings;
import com.smaato.soma.mediation.MediationEventInterstitial;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdDownloader implements AdDownloaderInterface {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdListenerInterface> listeners = new ArrayList<>();
    private AdSettings adSettings = new AdSettings();
    private UserSettings userSettings = new UserSettings();
    private AdType localAdType = AdType.DISPLAY;
    private boolean downloading;

    /**
     * Sets the type of the next local banners; null makes each download answer with an error.
     */
    public void setLocalAdType(AdType localAdType) {
        this.localAdType = localAdType;
    }

    @Override
    public void downloadNewBanner() {
        downloading = true;
        final ReceivedBannerInterface banner = new LocalBanner(localAdType);
        handler.post(() -> {
            downloading = false;
            for (AdListenerInterface listener : new ArrayList<>(listeners)) {
                listener.onReceiveAd(this, banner);
            }
        });
    }

    @Override
    public boolean isDownloading() {
        return downloading;
    }

    @Override
    public AdSettings getAdSettings() {
        return adSettings;
    }

    @Override
    public void setAdSettings(AdSettings adSettings) {
        this.adSettings = adSettings;
    }

    @Override
    public UserSettings getUserSettings() {
        return userSettings;
    }

    @Override
    public void setUserSettings(UserSettings userSettings) {
        this.userSettings = userSettings;
    }

    /**
     * No location is sent by the stand-in.
     */
    @Override
    public void setLocationUpdateEnabled(boolean enabled) {
    }

    @Override
    public void addAdListener(AdListenerInterface listener) {
        listeners.add(listener);
    }

    /**
     * No mediation network stands behind the stand-in.
     */
    public MediationEventInterstitial.MediationEventInterstitialListener getMediationEventInterstitialListener() {
        return null;
    }

    /**
     * The local banner is drawn by the ad's own view, so the downloader keeps none.
     */
    public void setBannerView(BaseView bannerView) {
    }

    private static class LocalBanner implements ReceivedBannerInterface {
        private final String sessionId = UUID.randomUUID().toString();
        private final AdType type;

        LocalBanner(AdType type) {
            this.type = type;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public BannerStatus getStatus() {
            return type == null ? BannerStatus.ERROR : BannerStatus.SUCCESS;
        }

        @Override
        public AdType getReceivedAdType() {
            return type;
        }
    }
}
