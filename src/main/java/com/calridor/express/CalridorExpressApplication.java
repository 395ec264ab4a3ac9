/*
 * Stores the running Application in a static field when it is created, then registers a WifiKit
 * with it; getInstance returns null until onCreate has run.
 */
package com.calridor.express;

import android.app.Application;

import com.seltetro.sdk.wifi.WifiKit;

/**
 * The app's Application. It keeps the one instance so that code with no Context of its own can
 * reach the application context.
 */
public class CalridorExpressApplication extends Application {
    private static CalridorExpressApplication instance;

    public static CalridorExpressApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new WifiKit().register(this);
    }
}
