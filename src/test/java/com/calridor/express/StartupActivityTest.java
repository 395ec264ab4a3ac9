package com.calridor.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

    @Test
    public void startScreenOpensWithTheAppName() {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        assertTrue(root.isShown());
        assertEquals("Calridor Express", activity.getString(io.binstream.github.demo.tw.R.string.app_name));
        assertTrue(CalridorExpressApplication.getInstance() == activity.getApplication());
    }
}
