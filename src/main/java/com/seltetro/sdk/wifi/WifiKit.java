/*
 * Ties the wifi scanner to the host's lifecycle callbacks. Boot and entering the foreground start
 * scanning, and entering the background stops it only while battery saving is on. Starting
 * schedules a one-off scan job plus a recurring job at the interval from preferences. Stopping
 * cancels only the recurring job, so an already scheduled one-off job can still run. The kit also
 * loads the stored networks as triggers for a caller.
 */
package com.seltetro.sdk.wifi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.seltetro.sdk.ScanningKit;
import com.seltetro.sdk.SeltetroLog;
import com.seltetro.sdk.SeltetroRequestCallback;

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

        // Without battery saving the recurring job keeps running while the app is in the
        // background.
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

    @Override
    protected void stopScanning(Context context) {
        super.stopScanning(context);

        SeltetroLog.debug(TAG, "stopScanning");

        // Only the recurring tag is cancelled; the one-off scan job is left alone.
        WifiScanner.getInstance().cancelRecurringScan();
    }

    /**
     * Lists the stored networks as triggers on the scanner's executor; the callback runs on the
     * main thread.
     */
    public void loadTriggers(SeltetroRequestCallback callback) {
        WifiTriggerLoader loader = new WifiTriggerLoader();
        // A main-looper handler lets the loader post its result to the main thread even though it
        // runs on the executor.
        loader.handler = new Handler(Looper.getMainLooper());
        loader.callback = callback;
        loader.scanner = WifiScanner.getInstance();
        // All three fields are set before execute, so the loader finds them filled when it runs.
        loader.scanner.getExecutor().execute(loader);
    }
}
