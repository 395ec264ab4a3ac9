// Stand-in for the ad SDK's LogMessage (no real ad service).
package com.smaato.soma.debug;

public class LogMessage {
    final String tag;
    final String message;
    final DebugCategory category;

    public LogMessage(String tag, String message, int level, DebugCategory category) {
        this.tag = tag;
        this.message = message;
        this.category = category;
    }
}
