// Stand-in for the ad SDK's Converter (no real ad service).
package com.smaato.soma.internal.utilities;

import android.content.res.Resources;

public final class Converter {
    private static final Converter INSTANCE = new Converter();

    public static Converter getInstance() {
        return INSTANCE;
    }

    public int dpToPixels(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
