// Stand-in for the ad SDK's AdListenerInterface (no real ad service).
package com.smaato.soma;

public interface AdListenerInterface {

    void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface banner);
}
