package com.smaato.soma.multiadformat;

import com.smaato.soma.AdSettings;
import com.smaato.soma.CrashReportTemplate;

class MultiFormatInterstitial$7 extends CrashReportTemplate<Void> {
    AdSettings adSettings;
    MultiFormatInterstitial multiFormatInterstitial;

    @Override
    public Void process() {
        // Stored on the downloader; getAdSettings and each loaded ad read it from there.
        this.multiFormatInterstitial.adDownloader.setAdSettings(this.adSettings);
        return null;
    }
}
