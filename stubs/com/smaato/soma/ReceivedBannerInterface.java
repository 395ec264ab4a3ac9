// Stand-in for the ad SDK's ReceivedBannerInterface (no real ad service).
package com.smaato.soma;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

public interface ReceivedBannerInterface {

    String getSessionId();

    BannerStatus getStatus();

    AdType getReceivedAdType();
}
