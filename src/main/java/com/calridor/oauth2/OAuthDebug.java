/*
 * Logs, under the tag PXOauth, stack frame 1 of a new Throwable, which is the method that called
 * trace.
 */
package com.calridor.oauth2;

import android.util.Log;

/**
 * Debug builds' tracing of the sign-in calls.
 */
final class OAuthDebug {
    private OAuthDebug() {
    }

    /**
     * Logs the method that called trace, with its place in the source.
     */
    static void trace() {
        Log.d("PXOauth", String.valueOf(new Throwable().getStackTrace()[1]));
    }
}
