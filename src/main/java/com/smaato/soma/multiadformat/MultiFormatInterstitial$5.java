package com.smaato.soma.multiadformat;

import com.smaato.soma.CrashReportTemplate;
import com.smaato.soma.internal.requests.settings.UserSettings;

class MultiFormatInterstitial$5 extends CrashReportTemplate<Void> {
    UserSettings userSettings;
    MultiFormatInterstitial multiFormatInterstitial;

    @Override
    public Void process() {
        // Stored on the downloader and later passed to each ad when a response loads.
        this.multiFormatInterstitial.adDownloader.setUserSettings(this.userSettings);
        return null;
    }
}
