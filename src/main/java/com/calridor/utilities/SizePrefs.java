/*
 * Typed getters and setters over the default preferences, keyed by the constants below. Int values
 * go straight through PreferenceUtils and booleans through PreferenceStore, and every write uses
 * apply. Defaults differ by key: the version is 0, first run is true and the default size is 4.
 * Only first run and the followed flag have writers here; the other switches are only read in this
 * class.
 */
package com.calridor.utilities;

import android.content.Context;

/**
 * The app's stored settings: the version seen last, the first run, the default save size and
 * the server and feed switches. Each switch reads false until it has been stored.
 */
public class SizePrefs {
    /**
     * These strings are the stored keys, so renaming one loses the saved value, and reads fall
     * back to their defaults.
     */
    private static final String KEY_VERSION_CODE = "app.version.code";
    private static final String KEY_FIRST_RUN = "app.first.run";
    private static final String KEY_DEFAULT_SIZE = "save.default.size";
    private static final String KEY_STAGING = "server.staging";
    private static final String KEY_MOBIROO_FILTER = "feed.filter.mobiroo";
    private static final String KEY_AU_FILTER = "feed.filter.au";
    private static final String KEY_DEBUG_FEED = "feed.debug";
    private static final String KEY_INSTAGRAM_FOLLOWED = "instagram.followed";

    /**
     * 0 before any version has been saved.
     */
    public static int getSavedVersionCode(Context context) {
        return PreferenceUtils.getPreferences(context).getInt(KEY_VERSION_CODE, 0);
    }

    public static void saveVersionCode(Context context, int versionCode) {
        PreferenceUtils.getEditor(context).putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    public static boolean isFirstRun(Context context) {
        // Defaults to true, so a fresh install or cleared data counts as a first run until
        // markFirstRunDone has run.
        return PreferenceStore.getBoolean(context, KEY_FIRST_RUN, true);
    }

    public static void markFirstRunDone(Context context) {
        // Written as false rather than removed, because a removed key would read true again.
        PreferenceStore.putBoolean(context, KEY_FIRST_RUN, false);
    }

    /**
     * 0 small, 1 medium, 2 max, 3 custom.
     */
    public static void setDefaultSize(Context context, int sizeIndex) {
        // No range check: any int is stored, and getDefaultSize returns it unchanged.
        PreferenceUtils.getEditor(context).putInt(KEY_DEFAULT_SIZE, sizeIndex).apply();
    }

    /**
     * The index stored by setDefaultSize; 4 (ask for a size) until one is stored.
     */
    public static int getDefaultSize(Context context) {
        return PreferenceUtils.getPreferences(context).getInt(KEY_DEFAULT_SIZE, 4);
    }

    public static boolean isStagingEnabled(Context context) {
        return PreferenceStore.getBoolean(context, KEY_STAGING, false);
    }

    public static boolean useMobirooFilter(Context context) {
        return PreferenceStore.getBoolean(context, KEY_MOBIROO_FILTER, false);
    }

    public static boolean useAuFilter(Context context) {
        return PreferenceStore.getBoolean(context, KEY_AU_FILTER, false);
    }

    public static boolean useDebugFeed(Context context) {
        return PreferenceStore.getBoolean(context, KEY_DEBUG_FEED, false);
    }

    public static boolean isInstagramFollowed(Context context) {
        return PreferenceStore.getBoolean(context, KEY_INSTAGRAM_FOLLOWED, false);
    }

    public static void markInstagramFollowed(Context context) {
        // Only ever sets true; nothing in this class clears it.
        PreferenceStore.putBoolean(context, KEY_INSTAGRAM_FOLLOWED, true);
    }
}
