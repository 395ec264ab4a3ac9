/*
 * Turns each screen and event into a single string for DebugLog.trackEvent, always with a null
 * second argument; the one instance is created eagerly.
 */
package com.calridor.express;

import android.app.Activity;

import com.calridor.utilities.DebugLog;

/**
 * Screen and event analytics. It hands each screen and event to DebugLog, the app's event log;
 * there is no remote service behind it.
 */
public class ScreenTracker {
    private static final ScreenTracker instance = new ScreenTracker();

    public static ScreenTracker getInstance() {
        return instance;
    }

    public void trackScreen(String screenName, Activity activity) {
        // A screen shows as its name plus the activity's simple class name, such as "screen home
        // (StartupActivity)".
        DebugLog.trackEvent("screen " + screenName + " (" + activity.getClass().getSimpleName() + ")", null);
    }

    public void trackEvent(String event, String value) {
        // A null value is written as the text "null" by string concatenation.
        DebugLog.trackEvent(event + " " + value, null);
    }
}
