/*
 * Hands out the default SharedPreferences and a fresh editor for them.
 */
package com.calridor.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's one preferences file, which Prefs, PreferenceStore and SizePrefs share.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        // Each call returns a new editor; its changes take effect only when the caller runs apply
        // or commit on it.
        return getPreferences(context).edit();
    }
}
