// Stand-in for the ad SDK's CrashReportTemplate (no real ad service): runs process() and logs what it throws.
package com.smaato.soma;

import com.smaato.soma.debug.DebugCategory;
import com.smaato.soma.debug.Debugger;
import com.smaato.soma.debug.LogMessage;

public abstract class CrashReportTemplate<T> {

    public abstract T process();

    /**
     * An error inside the ad code is logged and gives null, so it never reaches the app.
     */
    public T execute() {
        try {
            return process();
        } catch (Exception e) {
            Debugger.log(new LogMessage("CrashReportTemplate", String.valueOf(e), 1, DebugCategory.ERROR));
            return null;
        }
    }
}
