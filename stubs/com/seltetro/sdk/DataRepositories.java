// Stand-in for the seltetro SDK's DataRepositories (the SDK is not served by any registry): the
// in-memory wifi repository (stored networks, their saved states and the networks that scans saw)
// and hit repository of the process.
package com.seltetro.sdk;

import android.content.Context;
import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class DataRepositories {

    private static DataRepositories instance;

    private final WifiRepository wifiRepository = new WifiRepository();
    private final HitRepository hitRepository = new HitRepository();

    public static synchronized DataRepositories getInstance() {
        if (instance == null) {
            instance = new DataRepositories();
        }
        return instance;
    }

    public WifiRepository getWifiRepository() {
        return wifiRepository;
    }

    public HitRepository getHitRepository() {
        return hitRepository;
    }

    public static class WifiRepository {

        private final Map<WifiEntity, WifiState> stored = new LinkedHashMap<>();
        private final Map<String, WifiState> scanned = new LinkedHashMap<>();

        /**
         * Adds a network to watch, with no state yet.
         */
        public synchronized void saveEntity(WifiEntity entity) {
            stored.put(entity, null);
        }

        public synchronized void saveState(WifiState state) {
            if (stored.containsKey(state.entity)) {
                stored.put(state.entity, state);
            }
        }

        /**
         * Keeps the last scan result of each SSID and BSSID.
         */
        public synchronized void saveScanResult(Context context, ScanResult scanResult) {
            WifiState state = new WifiState(null);
            state.updateFromScanResult(scanResult);
            scanned.put(scanResult.SSID + "/" + scanResult.BSSID, state);
        }

        public List<StoredWifi> getBySsid(String ssid) {
            return find(wifi -> ssid.equals(ssidOf(wifi)));
        }

        public List<StoredWifi> getByPresenceExcludingSsids(Integer presence, List<String> ssids) {
            return find(wifi -> wifi.state != null && wifi.state.getPresence() == presence
                    && !ssids.contains(ssidOf(wifi)));
        }

        public List<StoredWifi> getByConnectionStatus(int connectionStatus) {
            return find(wifi -> wifi.state != null && wifi.state.getConnectionStatus() == connectionStatus);
        }

        public List<StoredWifi> getAll() {
            return find(wifi -> true);
        }

        private static String ssidOf(StoredWifi wifi) {
            return wifi.entity != null ? wifi.entity.getSsid() : wifi.state.ssid;
        }

        private synchronized List<StoredWifi> find(Predicate<StoredWifi> filter) {
            List<StoredWifi> rows = new ArrayList<>();
            for (Map.Entry<WifiEntity, WifiState> entry : stored.entrySet()) {
                rows.add(new StoredWifi(entry.getKey(), entry.getValue()));
            }
            for (WifiState state : scanned.values()) {
                rows.add(new StoredWifi(null, state));
            }
            rows.removeIf(filter.negate());
            return rows;
        }
    }

    public static class HitRepository {

        private final List<Trigger> hits = new ArrayList<>();

        public synchronized void addHit(Context context, StoredWifi storedWifi) {
            hits.add(new Trigger(storedWifi.entity, storedWifi.state));
        }
    }
}
