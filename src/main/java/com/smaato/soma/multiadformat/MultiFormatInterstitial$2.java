package com.smaato.soma.multiadformat;

import com.smaato.soma.CrashReportTemplate;

class MultiFormatInterstitial$2 extends CrashReportTemplate<Boolean> {
    MultiFormatInterstitial multiFormatInterstitial;

    @Override
    public Boolean process() {
        // Reports whether the downloader still has a request in progress.
        return this.multiFormatInterstitial.adDownloader.isDownloading();
    }
}
