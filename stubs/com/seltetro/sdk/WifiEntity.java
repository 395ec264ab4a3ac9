// Stand-in for the seltetro SDK's WifiEntity (the SDK is not served by any registry): a stored
// network to watch. A dwell time of zero or less means the preference default.
package com.seltetro.sdk;

public class WifiEntity {

    private final String ssid;
    private final String bssid;
    private final String name;
    private final long dwellTime;

    public WifiEntity(String ssid, String bssid, String name, long dwellTime) {
        this.ssid = ssid;
        this.bssid = bssid;
        this.name = name;
        this.dwellTime = dwellTime;
    }

    public String getSsid() {
        return ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public String getName() {
        return name;
    }

    public long getDwellTime() {
        return dwellTime;
    }
}
