/*
 * Sends event-style calls to the Android log. A static enabled flag gates trackEvent, logShare and
 * incrementTally's output, but the counts themselves grow either way. All state is static, so one
 * setting and one set of counts serve the whole process.
 */
package com.calridor.utilities;

import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's event log: events, tallies and shares go to the Android log under the tag "DebugLog",
 * while it is enabled. There is no remote service behind it. warn, error and print always log.
 */
public class DebugLog {
    private static final String TAG = "DebugLog";
    private static final String[] SIZE_OPTIONS = {"small", "medium", "max", "custom"};
    /**
     * Counts live only in memory and start again at 1 in each new process; incrementTally's
     * synchronized guards this map.
     */
    private static final Map<String, Integer> tallies = new HashMap<>();
    /**
     * setEnabled(false) silences only trackEvent, incrementTally and logShare.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    /**
     * params may be null, for an event without parameters.
     */
    public static void trackEvent(String event, JSONObject params) {
        if (enabled) {
            Log.i(TAG, params == null ? event : event + " " + params);
        }
    }

    /**
     * Counts the tally up by one for this process and logs the new count.
     */
    public static synchronized void incrementTally(String name) {
        Integer count = tallies.get(name);
        count = count == null ? 1 : count + 1;
        tallies.put(name, count);
        if (enabled) {
            Log.i(TAG, name + " " + count);
        }
    }

    /**
     * The name of a default size index as SizePrefs stores it: 0 small, 1 medium, 2 max,
     * 3 custom. Other values give "unknown".
     */
    public static String getSizeOption(int index) {
        // Index 1 gives "medium", while -1 or 4 give "unknown" rather than throwing.
        return index >= 0 && index < SIZE_OPTIONS.length ? SIZE_OPTIONS[index] : "unknown";
    }

    public static void logShare(String network, String location) {
        if (enabled) {
            Log.i(TAG, "share " + network + " " + location);
        }
    }

    public static void warn(String message) {
        // String.valueOf logs a null message as the text "null".
        Log.w(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void print(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
