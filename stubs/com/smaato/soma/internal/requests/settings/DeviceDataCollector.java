// Stand-in for the ad SDK's DeviceDataCollector (no real ad service): no device data is collected or sent.
package com.smaato.soma.internal.requests.settings;

public final class DeviceDataCollector {
    private static final DeviceDataCollector INSTANCE = new DeviceDataCollector();

    public static DeviceDataCollector getInstance() {
        return INSTANCE;
    }

    public void collectDeviceData() {
    }
}
