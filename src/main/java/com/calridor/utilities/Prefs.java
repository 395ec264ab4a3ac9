/*
 * Reads, writes and removes string values in the default preferences through PreferenceUtils.
 */
package com.calridor.utilities;

import android.content.Context;

/**
 * Stored strings. Putting null removes the key.
 */
public final class Prefs {

    private Prefs() {
    }

    public static String get(Context context, String key, String defValue) {
        // A key stored with another type, such as an int from SizePrefs, makes getString throw
        // ClassCastException.
        return PreferenceUtils.getPreferences(context).getString(key, defValue);
    }

    public static void put(Context context, String key, String value) {
        PreferenceUtils.getEditor(context).putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        // apply saves in the background, but a read right after this already misses the key.
        PreferenceUtils.getEditor(context).remove(key).apply();
    }
}
