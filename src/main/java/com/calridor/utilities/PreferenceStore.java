/*
 * Reads and writes boolean flags in the shared default preferences through PreferenceUtils.
 */
package com.calridor.utilities;

import android.content.Context;

/**
 * Stored flags.
 */
public final class PreferenceStore {

    private PreferenceStore() {
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return PreferenceUtils.getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a getBoolean that
        // follows already sees the value.
        PreferenceUtils.getEditor(context).putBoolean(key, value).apply();
    }
}
