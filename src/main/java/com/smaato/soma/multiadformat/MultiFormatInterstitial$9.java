package com.smaato.soma.multiadformat;

import com.smaato.soma.CrashReportTemplate;
import com.smaato.soma.internal.DefaultFactory;
import com.smaato.soma.internal.requests.RequestsBuilder;
import com.smaato.soma.internal.requests.settings.DeviceDataCollector;
import com.smaato.soma.video.Video;

class MultiFormatInterstitial$9 extends CrashReportTemplate<Void> {
    MultiFormatInterstitial multiFormatInterstitial;

    @Override
    public Void process() {

        // The video ad is created once here and reused for each video response.
        this.multiFormatInterstitial.videoAd = new Video(this.multiFormatInterstitial.context);
        this.multiFormatInterstitial.adDownloader
                = DefaultFactory.getInstance().createAdDownloader(this.multiFormatInterstitial.context, null);
        // Registering this instance makes the downloader deliver its responses to onReceiveAd.
        this.multiFormatInterstitial.adDownloader.addAdListener(this.multiFormatInterstitial);
        // Device data and the request builder are set up after the downloader is created and
        // registered.
        DeviceDataCollector.getInstance().collectDeviceData();
        RequestsBuilder.getInstance().initialize(this.multiFormatInterstitial.context);
        return null;
    }
}
