/*
 * Guards a click action so that taps closer than half a second to the last accepted one are
 * dropped; subclasses put the action in onSafeClick, which the final onClick always guards.
 */
package com.calridor.express;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops clicks coming within MIN_INTERVAL of the last one it took, so that
 * a quick double tap does not run the action twice.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;

    /**
     * Starts at -MIN_INTERVAL so the first click passes: at now 0, 0 - (-500) = 500, which is not
     * below 500.
     */
    private long lastClickTime = -MIN_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Dropped clicks leave lastClickTime alone: with a click taken at 1000, one at 1300 is
        // dropped and one at 1600 passes.
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSafeClick(v);
    }

    public abstract void onSafeClick(View v);
}
