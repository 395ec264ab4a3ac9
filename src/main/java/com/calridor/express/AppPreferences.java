/*
 * Reads and writes three app-wide boolean flags through PreferenceStore: the notification setting,
 * the purchased ad removal and whether the compare tip was shown. Each flag has its own fixed key
 * and reads as false until a value is stored.
 */
package com.calridor.express;

import android.content.Context;

import com.calridor.utilities.PreferenceStore;
import com.calridor.utilities.SizePrefs;

public class AppPreferences extends SizePrefs {

    private static final String KEY_NOTIFICATION = "notification.status";
    private static final String KEY_REMOVE_ADS = "remove.ads.purchased";
    private static final String KEY_COMPARE_TOAST = "tutorial.compare.toast.shown";

    public static boolean isNotificationEnabled(Context context) {
        return PreferenceStore.getBoolean(context, KEY_NOTIFICATION, false);
    }

    public static void setNotificationEnabled(Context context, boolean enabled) {
        PreferenceStore.putBoolean(context, KEY_NOTIFICATION, enabled);
    }

    public static void setAdsRemovePurchased(Context context, boolean purchased) {
        PreferenceStore.putBoolean(context, KEY_REMOVE_ADS, purchased);
    }

    public static boolean isCompareToastShown(Context context) {
        return PreferenceStore.getBoolean(context, KEY_COMPARE_TOAST, false);
    }

    public static boolean isAdsRemoved(Context context) {
        return PreferenceStore.getBoolean(context, KEY_REMOVE_ADS, false);
    }

    /**
     * Nothing here sets this flag back to false, so once it is marked, isCompareToastShown keeps
     * returning true.
     */
    public static void markCompareToastShown(Context context) {
        PreferenceStore.putBoolean(context, KEY_COMPARE_TOAST, true);
    }
}
