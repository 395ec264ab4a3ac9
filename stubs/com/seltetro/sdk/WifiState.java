// Stand-in for the seltetro SDK's WifiState (the SDK is not served by any registry): the presence,
// connection and last event of one stored network, or what a scan saw of a network that is not
// stored (then entity is null).
package com.seltetro.sdk;

import android.net.wifi.ScanResult;

public class WifiState {

    final WifiEntity entity;
    String ssid;
    private String bssid;
    private int presence;
    private long presenceTime;
    private boolean dwelled;
    private int event;
    long eventTime;
    private int connectionStatus;

    WifiState(WifiEntity entity) {
        this.entity = entity;
    }

    public void updateFromScanResult(ScanResult scanResult) {
        ssid = scanResult.SSID;
        bssid = scanResult.BSSID;
    }

    public String getBssid() {
        return bssid;
    }

    public int getPresence() {
        return presence;
    }

    public void setPresence(int presence) {
        this.presence = presence;
    }

    public long getPresenceTime() {
        return presenceTime;
    }

    public void setPresenceTime(long presenceTime) {
        this.presenceTime = presenceTime;
    }

    public boolean hasDwelled() {
        return dwelled;
    }

    public void setDwelled(boolean dwelled) {
        this.dwelled = dwelled;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public int getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(int connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
}
