// Stand-in for the seltetro SDK's SeltetroLog (the SDK is not served by any registry): writes to
// the framework's Log.
package com.seltetro.sdk;

import android.util.Log;

public final class SeltetroLog {

    private SeltetroLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
