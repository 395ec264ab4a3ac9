/*
 * Wraps android.util.Log. Most public methods are aliases that end in log at info level, in debug,
 * or in error; only debugWithTag and error(tag, message) use a tag from the caller. join builds
 * every message and flattens nested arrays recursively.
 */
package com.calridor.utilities;

import android.util.Log;

/**
 * The app's log. Messages go to the Android log under one tag; the parts of a message are joined
 * with spaces, and an Object[] part is joined in place.
 */
public final class Logger {
    /**
     * Used by every method except debugWithTag and the two-argument error.
     */
    private static final String TAG = "CalridorExpress";

    private Logger() {
    }

    public static void log(Object... parts) {
        Log.i(TAG, join(parts));
    }

    public static void logAll(Object... parts) {
        log(parts);
    }

    public static void logValues(Object... parts) {
        log(parts);
    }

    public static void info(String message) {
        log(message);
    }

    public static void verbose(Object... parts) {
        Log.v(TAG, join(parts));
    }

    public static void debug(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void debugWithArgs(String name, Object[] args) {
        // args is passed as one part, and join flattens it: debugWithArgs("f", new Object[]{1, 2})
        // logs "f 1 2".
        debug(name, args);
    }

    public static void debugWithTag(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void error(String tag, String message) {
        // A null message is logged as the text "null".
        Log.e(tag, String.valueOf(message));
    }

    public static void e(String message) {
        error(message);
    }

    public static void logError(String message) {
        error(message);
    }

    /**
     * A failed condition is logged as an error; the app goes on.
     */
    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            error(message);
        }
    }

    public static void check(boolean condition, String message) {
        assertTrue(condition, message);
    }

    private static String join(Object[] parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // The separator depends on what has been written so far, so leading empty parts add no
            // space: ("", "b") gives "b", while ("a", "", "b") gives "a  b" with two spaces.
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // Nested arrays recurse. A primitive array such as int[] is not an Object[], so it
            // prints through String.valueOf, and a null part prints as "null".
            sb.append(part instanceof Object[] ? join((Object[]) part) : String.valueOf(part));
        }
        return sb.toString();
    }
}
