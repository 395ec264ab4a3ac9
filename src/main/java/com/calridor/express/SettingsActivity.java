/*
 * Loads the settings screen and hooks the follow row: a tap records the follow mark in SizePrefs,
 * then redraws the list so that the row's icon reflects the mark at once.
 */
package com.calridor.express;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.calridor.utilities.SizePrefs;

import io.binstream.github.demo.tw.R;

/**
 * The app's settings: the follow row, whose icon hides once the follow page has been opened.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before findPreference, which only finds keys that are already loaded.
        addPreferencesFromResource(R.xml.settings);
        // Returns false, so the row's intent then opens the follow page.
        findPreference("follow").setOnPreferenceClickListener(preference -> {
            SizePrefs.markInstagramFollowed(this);
            getListView().invalidateViews();
            return false;
        });
    }
}
