package com.seltetro.sdk.wifi;

import android.content.Context;

import com.seltetro.sdk.ScanningKit;
import com.seltetro.sdk.SeltetroLog;

/**
 * Scanning starts on boot and on foreground. Going to the background stops it only in
 * battery-saving mode.
 */
public final class WifiKit extends ScanningKit {

    private static final String TAG = "WifiKit";

    @Override
    protected void onDeviceBooted(Context context) {
        super.onDeviceBooted(context);

        SeltetroLog.debug(TAG, "onDeviceBooted");
        startScanning(context);
    }

    @Override
    protected void onAppDidEnterForeground(Context context, boolean isBatterySaving) {
        super.onAppDidEnterForeground(context, isBatterySaving);

        SeltetroLog.debug(TAG, "onAppDidEnterForeground");
        startScanning(context);
    }

    @Override
    protected void onAppDidEnterBackground(Context context, boolean isBatterySaving) {
        super.onAppDidEnterBackground(context, isBatterySaving);

        // Without battery saving, scanning keeps running after the app enters the background.
        if (isBatterySaving) {
            stopScanning(context);
        }
    }

    @Override
    protected void startScanning(Context context) {
        super.startScanning(context);

        SeltetroLog.debug(TAG, "startScanning");

        // perform the first scan
        WifiScanner.getInstance().scheduleScan();

        // trigger the next scan using the recurring JobDispatcher
        WifiScanner.getInstance().scheduleRecurringScan();
    }

    /**
     * Only the recurring job is cancelled; a one-off "wifi-scan" job that is already scheduled
     * stays in place.
     */
    @Override
    protected void stopScanning(Context context) {
        super.stopScanning(context);

        SeltetroLog.debug(TAG, "stopScanning");

        WifiScanner.getInstance().cancelRecurringScan();
    }
}
