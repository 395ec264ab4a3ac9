/*
 * Builds a trigger for each stored network that has an entity, on whatever thread runs it, and
 * posts the list to the callback through the handler. Its three fields must be set before run is
 * called.
 */
package com.seltetro.sdk.wifi;

import android.os.Handler;

import com.seltetro.sdk.StoredWifi;
import com.seltetro.sdk.SeltetroRequestCallback;
import com.seltetro.sdk.Trigger;

import java.util.ArrayList;
import java.util.List;

class WifiTriggerLoader implements Runnable {

    Handler handler;
    SeltetroRequestCallback callback;

    WifiScanner scanner;

    @Override
    public void run() {
        final List<Trigger> triggers = new ArrayList<>();
        List<StoredWifi> storedWifis = scanner.repositories
                .getWifiRepository()
                .getAll();

        if (storedWifis != null) {
            for (StoredWifi storedWifi : storedWifis) {
                if (storedWifi.entity != null) {
                    triggers.add(new WifiTrigger(storedWifi.entity, storedWifi.state));
                }
            }
        }

        // The post still happens when the repository returns null, so the callback then receives
        // an empty list.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(triggers);
            }
        });
    }

}
