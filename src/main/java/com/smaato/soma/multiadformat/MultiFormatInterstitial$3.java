package com.smaato.soma.multiadformat;

import com.smaato.soma.CrashReportTemplate;

class MultiFormatInterstitial$3 extends CrashReportTemplate<Void> {
    boolean enabled;
    MultiFormatInterstitial multiFormatInterstitial;

    @Override
    public Void process() {
        // Only forwards the flag; the downloader decides how location updates behave.
        this.multiFormatInterstitial.adDownloader.setLocationUpdateEnabled(this.enabled);
        return null;
    }
}
