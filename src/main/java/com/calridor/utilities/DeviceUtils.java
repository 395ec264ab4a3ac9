/*
 * Reports device traits from the configuration, system settings and display metrics. initialize
 * must run before the Context-free isTablet, which returns false until then; isTablet(Context)
 * refreshes the shared cached flag as a side effect. The snapshot methods size the editor's undo
 * memory as a fixed count times the bytes of one screen-sized image.
 */
package com.calridor.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Facts about the device. initialize caches whether the device is a tablet, for the calls that
 * take no Context.
 */
public final class DeviceUtils {
    /** Undo snapshots the editor keeps of an image. */
    private static final int SNAPSHOT_COUNT = 8;

    /**
     * Written only by initialize and read by isTablet(); it stays false until initialize has run.
     */
    private static boolean tablet;

    private DeviceUtils() {
    }

    /**
     * smallestScreenWidthDp is the shorter side in dp, so the result is the same in portrait and
     * landscape.
     */
    public static void initialize(Context context) {
        // A smallest width of 600dp or more is a tablet.
        tablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * As cached by the last initialize.
     */
    public static boolean isTablet() {
        return tablet;
    }

    public static boolean isTablet(Context context) {
        // Overwrites the shared flag, so later isTablet() calls also see this result.
        initialize(context);
        return tablet;
    }

    /**
     * True when the screen follows the sensor, i.e. auto-rotate is on.
     */
    public static boolean isRotated(Context context) {
        // A missing setting reads as 0, which counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * The shorter side of the screen in pixels, the size that on-screen content is measured by.
     */
    public static float getBaseSize() {
        // System resources describe the whole display rather than a Context's window, and taking
        // the minimum makes the result independent of orientation: 1080 x 1920 gives 1080.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The app's heap limit in MB; fallbackMb when the system gives none.
     */
    public static int getMemoryClassMb(Context context, int fallbackMb) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager gives 0, which falls through to fallbackMb.
        int mb = am != null ? am.getMemoryClass() : 0;
        return mb > 0 ? mb : fallbackMb;
    }

    public static int getSnapshotCount(Context context) {
        return SNAPSHOT_COUNT;
    }

    /**
     * Bytes of one snapshot: a screen-sized ARGB image.
     */
    public static long getSnapshotSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The 4L keeps the product in long arithmetic: 1080 x 1920 gives 4 x 2,073,600 = 8,294,400
        // bytes.
        return 4L * metrics.widthPixels * metrics.heightPixels;
    }
}
