package com.smaato.soma.multiadformat;

import com.smaato.soma.AdType;
import com.smaato.soma.CrashReportTemplate;
import com.smaato.soma.internal.utilities.Controller;

class MultiFormatInterstitial$1 extends CrashReportTemplate<Void> {
    MultiFormatInterstitial multiFormatInterstitial;

    @Override
    public Void process() {
        // An active Controller is reset before a new request is started.
        if(Controller.getInstance().isActive()) {
            Controller.getInstance().reset();
        }

        // The ad type is forced to the multi-format interstitial type before downloading.
        this.multiFormatInterstitial.getAdSettings().overrideAdType(AdType.MULTI_AD_FORMAT_INTERSTITIAL);
        this.multiFormatInterstitial.adDownloader.downloadNewBanner();
        return null;
    }
}
