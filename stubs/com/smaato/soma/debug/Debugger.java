// Stand-in for the ad SDK's Debugger (no real ad service): writes to the Android log.
package com.smaato.soma.debug;

import android.util.Log;

public final class Debugger {

    public static void log(LogMessage message) {
        Log.println(message.category.priority, message.tag, message.message);
    }
}
