/*
 * Checks the follow row on the settings screen: tapping it opens a page through ACTION_VIEW and
 * hides the row's icon, and a new settings screen built from the same intent keeps the icon
 * hidden.
 */
package com.calridor.express;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.calridor.framework.AppStart;

import io.binstream.github.demo.tw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static int followIcon(SettingsActivity settings) {
        // Idling first lets the list build its rows, so row 0 exists before its icon is read.
        shadowOf(Looper.getMainLooper()).idle();
        return settings.getListView().getChildAt(0).findViewById(R.id.follow_us_on_instagram).getVisibility();
    }

    @Test
    public void followRowOpensTheFollowPageAndHidesItsIcon() {
        StartupActivity start = AppStart.start();
        start.findViewById(R.id.start_settings).performClick();
        Intent open = shadowOf(start).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, followIcon(settings));

        ListView list = settings.getListView();
        // Clicks row 0 the way the list would for a tap, which is what triggers the row's item
        // click handling.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent follow = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, follow.getAction());
        assertEquals(View.INVISIBLE, followIcon(settings));

        // A fresh activity still shows the icon hidden, so the tap is remembered outside the
        // activity.
        assertEquals(View.INVISIBLE, followIcon(Robolectric.buildActivity(SettingsActivity.class, open).setup().get()));
    }
}
