// Stand-in for the seltetro SDK's PreferencesManager (the SDK is not served by any registry): the
// scan interval and default dwell time, in milliseconds, read from the "seltetro" shared
// preferences with the SDK's defaults (15 and 5 minutes).
package com.seltetro.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    private static PreferencesManager instance;

    public static synchronized PreferencesManager getInstance() {
        if (instance == null) {
            instance = new PreferencesManager();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return ScanningKit.getContext().getSharedPreferences("seltetro", Context.MODE_PRIVATE);
    }

    public long getWifiScanInterval() {
        return preferences().getLong("wifi_scan_interval", 15 * 60 * 1000L);
    }

    public long getDefaultDwellTime() {
        return preferences().getLong("default_dwell_time", 5 * 60 * 1000L);
    }
}
