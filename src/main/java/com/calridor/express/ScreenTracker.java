package com.calridor.express;

import android.app.Activity;
import android.util.Log;

/**
 * Screen and event analytics. Like DebugLog, it writes to the Android log, under the tag
 * "ScreenTracker"; there is no remote service behind it.
 */
public class ScreenTracker {
    private static final String TAG = "ScreenTracker";
    private static final ScreenTracker instance = new ScreenTracker();

    public static ScreenTracker getInstance() {
        return instance;
    }

    public void trackScreen(String screenName, Activity activity) {
        Log.i(TAG, "screen " + screenName + " (" + activity.getClass().getSimpleName() + ")");
    }

    public void trackEvent(String event, String value) {
        Log.i(TAG, "event " + event + " " + value);
    }
}
