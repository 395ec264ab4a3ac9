// Stand-in for the seltetro SDK's ScanningKit base (the SDK is not served by any registry): a kit
// registered by the app follows its lifecycle. BootReceiver (in the manifest) hands BOOT_COMPLETED
// on as onDeviceBooted; the first started activity is onAppDidEnterForeground and the last
// stopped one onAppDidEnterBackground, with the power-save mode as isBatterySaving.
package com.seltetro.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.List;

public abstract class ScanningKit implements Application.ActivityLifecycleCallbacks {

    private static final List<ScanningKit> kits = new ArrayList<>();
    private static Context context;

    private int startedActivities;

    /**
     * The application context of the last registered kit, for the SDK parts that have none.
     */
    static Context getContext() {
        return context;
    }

    public void register(Application application) {
        context = application;
        kits.add(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    protected void onDeviceBooted(Context context) {
    }

    protected void onAppDidEnterForeground(Context context, boolean isBatterySaving) {
    }

    protected void onAppDidEnterBackground(Context context, boolean isBatterySaving) {
    }

    protected void startScanning(Context context) {
    }

    protected void stopScanning(Context context) {
    }

    private static boolean isBatterySaving(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isPowerSaveMode();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            Context app = activity.getApplicationContext();
            onAppDidEnterForeground(app, isBatterySaving(app));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            Context app = activity.getApplicationContext();
            onAppDidEnterBackground(app, isBatterySaving(app));
        }
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}

    public static class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                for (ScanningKit kit : kits) {
                    kit.onDeviceBooted(context.getApplicationContext());
                }
            }
        }
    }
}
