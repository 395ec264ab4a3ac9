// Stand-in for the ad SDK's DebugCategory (no real ad service).
package com.smaato.soma.debug;

import android.util.Log;

public enum DebugCategory {
    ERROR(Log.ERROR);

    final int priority;

    DebugCategory(int priority) {
        this.priority = priority;
    }
}
