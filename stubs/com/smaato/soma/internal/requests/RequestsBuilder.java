// Stand-in for the ad SDK's RequestsBuilder (no real ad service): no request leaves the device.
package com.smaato.soma.internal.requests;

import android.content.Context;

public final class RequestsBuilder {
    private static final RequestsBuilder INSTANCE = new RequestsBuilder();

    public static RequestsBuilder getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
    }
}
