package com.smaato.soma.multiadformat;

import com.smaato.soma.CrashReportTemplate;
import com.smaato.soma.internal.requests.settings.UserSettings;

class MultiFormatInterstitial$4 extends CrashReportTemplate<UserSettings> {
    MultiFormatInterstitial multiFormatInterstitial;

    @Override
    public UserSettings process() {
        // Settings come from the downloader; this class keeps none of its own.
        return this.multiFormatInterstitial.adDownloader.getUserSettings();
    }
}
