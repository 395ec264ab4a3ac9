// Stand-in for the ad SDK's AdDownloaderInterface (no real ad service).
package com.smaato.soma;

import com.smaato.soma.internal.requests.settings.UserSettings;

public interface AdDownloaderInterface {

    AdSettings getAdSettings();

    void setAdSettings(AdSettings adSettings);

    UserSettings getUserSettings();

    void setUserSettings(UserSettings userSettings);

    void downloadNewBanner();

    boolean isDownloading();

    void setLocationUpdateEnabled(boolean enabled);

    void addAdListener(AdListenerInterface listener);
}
