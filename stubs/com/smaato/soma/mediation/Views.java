// Stand-in for the ad SDK's Views helper (no real ad service).
package com.smaato.soma.mediation;

import android.view.View;
import android.view.ViewGroup;

public final class Views {

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
