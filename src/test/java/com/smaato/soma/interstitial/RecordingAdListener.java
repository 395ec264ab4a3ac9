/*
 * Keeps the interstitial callbacks as short words in a public list, in call order, so that a test
 * can compare the whole sequence in one assertion.
 */
package com.smaato.soma.interstitial;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the interstitial events it receives, in order.
 */
public class RecordingAdListener implements ExtendedInterstitialAdListener {
    /**
     * Public and mutable: tests read it directly and clear it between loads.
     */
    public final List<String> events = new ArrayList<>();

    @Override public void onAdLoaded() { events.add("loaded"); }
    @Override public void onAdClosed() { events.add("closed"); }
    @Override public void onAdClicked() { events.add("clicked"); }
    @Override public void onAdShown() { events.add("shown"); }
    @Override public void onAdFailed() { events.add("failed"); }
    @Override public void onAdExpanded() { events.add("expanded"); }
    @Override public void onWillCancel() { events.add("cancel"); }
}
