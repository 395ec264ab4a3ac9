// Stand-in for the ad SDK's BannerStatus (no real ad service).
package com.smaato.soma.bannerutilities.constant;

public enum BannerStatus {
    SUCCESS, ERROR
}
