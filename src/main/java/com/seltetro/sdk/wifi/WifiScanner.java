/*
 * Turns system wifi readings into enter, dwell, exit, connect and disconnect events for stored
 * networks. The scan job hands in the current connection and the scan results, and these are
 * processed as one task on a single-thread executor. The task handles the connection first, then
 * the visible networks, then the stored networks no longer seen. Each change is saved to the wifi
 * repository and then sent out as a local broadcast, a notification and a stored hit. One lazily
 * created instance holds the repositories, job dispatcher, preferences and executor that all calls
 * share.
 */
package com.seltetro.sdk.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.seltetro.sdk.DataRepositories;
import com.seltetro.sdk.JobDispatcher;
import com.seltetro.sdk.NotificationUtils;
import com.seltetro.sdk.PreferencesManager;
import com.seltetro.sdk.StoredWifi;
import com.seltetro.sdk.SeltetroLog;
import com.seltetro.sdk.WifiEntity;
import com.seltetro.sdk.WifiState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Codes used below: presence 30 = exited, 31 = entered; events 31 = enter, 32 = dwell,
 * 33 = exit, 34 = connect, 35 = disconnect; connection status 1 = disconnected, 2 = connected.
 */
class WifiScanner {

    /**
     * Created on first use inside the synchronized getInstance, so concurrent first calls still
     * yield one instance.
     */
    private static WifiScanner instance;

    DataRepositories repositories;
    private JobDispatcher jobDispatcher;
    private PreferencesManager preferences;

    private ExecutorService executor;

    /**
     * Set while a batch is processed; a task that starts while it is set skips its batch instead
     * of waiting.
     */
    private AtomicBoolean scanning = new AtomicBoolean(false);

    private WifiScanner() {
        repositories = DataRepositories.getInstance();
        jobDispatcher = JobDispatcher.getInstance();
        preferences = PreferencesManager.getInstance();
        // One worker thread, so scan batches and trigger loads run one after another in submission
        // order.
        executor = Executors.newSingleThreadExecutor();
    }

    static synchronized WifiScanner getInstance() {
        if (instance == null) {
            instance = new WifiScanner();
        }
        return instance;
    }

    void cancelRecurringScan() {
        if (jobDispatcher != null) {
            jobDispatcher.cancel("wifi-scan-recurring");
        }
    }

    ExecutorService getExecutor() {
        // The constructor sets the field, so callers normally get the shared executor.
        return executor == null ? Executors.newSingleThreadExecutor() : executor;
    }

    void scheduleScan() {
        if (jobDispatcher != null) {
            // The one-off tag differs from the recurring tag, so cancelRecurringScan does not
            // touch this job.
            jobDispatcher.scheduleOneOff("wifi-scan", WifiJobService.class, null);
        }
    }

    void scheduleRecurringScan() {
        if (preferences != null && jobDispatcher != null) {
            // The interval is read from preferences each time the job is scheduled.
            jobDispatcher.scheduleRecurring("wifi-scan-recurring",
                    WifiJobService.class,
                    null,
                    preferences.getWifiScanInterval());
        }
    }

    /**
     * The job service calls this from a task already on this executor, so the batch queues behind
     * it and runs after that job has reported finished.
     */
    void onScanResults(final Context context, final WifiInfo wifiInfo, final List<ScanResult>
            scanResults) {
        if (executor != null) {
            executor.submit(new Runnable() {
                @Override public void run() {
                    if (!scanning.get()) {
                        SeltetroLog.debug("WifiScanner", "Processing scan results");

                        scanning.set(true);

                        // Handling the connection first means connect and disconnect events come
                        // before the enter, dwell and exit events of the same batch.
                        if (wifiInfo != null) {
                            onWifiConnected(context, wifiInfo);
                        }

                        // An empty or null result list skips processScanResults entirely, so no
                        // network is marked exited for that batch.
                        if (scanResults != null && !scanResults.isEmpty()) {
                            processScanResults(context, scanResults);
                        }

                        scanning.set(false);

                        SeltetroLog.debug("WifiScanner", "Finished processing scan results");
                    }
                }
            });
        }
    }

    private void processScanResults(final Context context, final List<ScanResult> scanResults) {

        SeltetroLog.debug("WifiScanner", "Processing " + scanResults.size() + " wifi networks");

        if (repositories != null) {
            // Collects each non-null SSID seen in this batch; markExited uses it to find the
            // entered networks that are no longer visible.
            List<String> scannedSSIDs = new ArrayList<>();
            updateNetworks(context, scanResults, scannedSSIDs);
            // Must run after updateNetworks, which fills scannedSSIDs.
            markExited(context, scannedSSIDs);
        }
    }

    private void updateNetworks(Context context, List<ScanResult> scanResults,
                                List<String> scannedSSIDs) {
        // Update all found networks
        for (ScanResult scanResult : scanResults) {
            String ssid = scanResult.SSID;
            String bssid = scanResult.BSSID;
            if (ssid != null) {
                scannedSSIDs.add(ssid);
                StoredWifi storedWifi = findStoredWifi(ssid, bssid);
                if (storedWifi != null && storedWifi.entity != null) {
                    boolean stateChanged = false;
                    Integer state = 0;
                    long timestamp = System.currentTimeMillis();
                    WifiState wifiState = storedWifi.getOrCreateState();

                    // Presence 0, meaning no earlier presence, or 30, meaning exited, means the
                    // network has just come into range, so an enter event fires.
                    if (wifiState.getPresence() == 0
                            || wifiState.getPresence() == 30) {
                        state = 31;
                        stateChanged = true;
                    } else if (wifiState.getPresence() == 31) {
                        if (isDwellDue(storedWifi.entity, storedWifi.state)) {
                            state = 32;
                            stateChanged = true;
                            wifiState.setDwelled(true);
                            // The dwell event is backdated to the moment dwell became due. For
                            // example, entry at 1,000,000 ms with a 300,000 ms dwell time gives
                            // 1,300,000 ms, even if this scan ran later.
                            timestamp =
                                    storedWifi.state.getPresenceTime() + getDwellTime(storedWifi.entity);
                        }
                    }

                    if (stateChanged) {
                        wifiState.updateFromScanResult(scanResult);
                        wifiState.setEvent(state);
                        wifiState.setEventTime(timestamp);

                        // A dwell event keeps the original entry time; only an enter sets presence
                        // to 31 with a new time.
                        if (wifiState.getPresence() != 31) {
                            // set the new Entered timestamp
                            wifiState.setPresence(31);
                            wifiState.setPresenceTime(System.currentTimeMillis());
                        }
                        repositories.getWifiRepository().saveState(wifiState);
                        dispatchTrigger(context, storedWifi);
                    }
                }
                // Every result with an SSID is saved, whether or not it matches a stored network.
                repositories.getWifiRepository().saveScanResult(context, scanResult);
            }
        }
    }

    private boolean isDwellDue(WifiEntity wifiEntity, WifiState wifiState) {
        long dwellTime = getDwellTime(wifiEntity);
        // Dwell fires once per visit: the flag is set when it fires and cleared on exit. For
        // example, entry at 10,000 ms with a 60,000 ms dwell time is due at 70,000 ms, since
        // 60,000 >= 60,000.
        return !wifiState.hasDwelled()
                &&
                wifiState.getPresence() == 31
                && System.currentTimeMillis() - wifiState.getPresenceTime() >= dwellTime;
    }

    private void markExited(Context context, List<String> scannedSSIDs) {
        // Mark everything else as exited
        List<StoredWifi> exitedNetworks = repositories
                .getWifiRepository()
                .getByPresenceExcludingSsids(Integer.valueOf(31),
                        scannedSSIDs);
        for (StoredWifi storedWifi : exitedNetworks) {
            if (storedWifi.entity != null) {
                WifiState wifiState = storedWifi.getOrCreateState();
                wifiState.setEvent(33);
                wifiState.setEventTime(System.currentTimeMillis());
                wifiState.setPresence(30);
                wifiState.setPresenceTime(System.currentTimeMillis());
                // Clearing the dwell flag lets the next visit produce a dwell event again.
                wifiState.setDwelled(false);
                repositories.getWifiRepository().saveState(wifiState);
                dispatchTrigger(context, storedWifi);
            }
        }
    }

    private long getDwellTime(WifiEntity wifiEntity) {
        // A per-network dwell time above zero wins; zero or less falls back to the default from
        // preferences.
        if (wifiEntity.getDwellTime() > 0L) {
            return wifiEntity.getDwellTime();
        }
        return preferences.getDefaultDwellTime();
    }

    /**
     * Among the entries with an entity for this SSID, returns the first whose entity or state
     * BSSID equals the given BSSID. Otherwise it returns the last such entry, which is also the
     * result for a null BSSID. Returns null when no entry has an entity.
     */
    private StoredWifi findStoredWifi(String ssid, String bssid) {
        List<StoredWifi> allWifis = repositories.getWifiRepository().getBySsid(ssid);
        StoredWifi foundWifi = null;
        for (StoredWifi networkEntry : allWifis) {
            if (networkEntry.entity != null) {
                foundWifi = networkEntry;
                if (bssid != null) {
                    if (bssid.equals(networkEntry.entity.getBssid())) {
                        break;
                    } else {
                        WifiState entryState = networkEntry.state;
                        if (entryState != null && bssid.equals(entryState.getBssid())) {
                            break;
                        }
                    }
                }
            }
        }
        return foundWifi;
    }

    private void onWifiConnected(Context context, WifiInfo wifiInfo) {
        SeltetroLog.debug("WifiScanner", "Connected to wifi:" + wifiInfo.getSSID());

        if (repositories != null) {
            String ssid = wifiInfo.getSSID();
            // The platform reports this placeholder when the SSID is unavailable, so it is treated
            // like having no connection.
            if (ssid != null && !"<unknown ssid>".equals(wifiInfo.getSSID())) {
                String bssid = wifiInfo.getBSSID();

                // The connection SSID can arrive in quotes, while scan-result SSIDs do not, so the
                // quotes are stripped before lookup.
                ssid = ssid.replace("\"", "");
                StoredWifi storedWifi = findStoredWifi(ssid, bssid);
                if (storedWifi != null) {
                    // A network already marked connected (2) raises no new event, so repeated
                    // scans while connected stay silent.
                    if (storedWifi.state == null
                            || storedWifi.state.getConnectionStatus() != 2) {
                        // Only one network is connected at a time: the one left is disconnected.
                        markDisconnected(context);
                        WifiState wifiState = storedWifi.getOrCreateState();
                        wifiState.setConnectionStatus(2);
                        wifiState.setEvent(34);
                        wifiState.setEventTime(System.currentTimeMillis());
                        repositories.getWifiRepository().saveState(wifiState);
                        dispatchTrigger(context, storedWifi);
                    }
                } else {
                    // A connection to a network that is not stored still disconnects any stored
                    // network marked connected.
                    markDisconnected(context);
                }
            } else {
                markDisconnected(context);
            }
        }
    }

    /**
     * A connected network stays in status 2 until a later connection reading shows it is gone.
     */
    private void markDisconnected(Context context) {
        // Mark everything as disconnected
        List<StoredWifi> storedWifis = repositories
                .getWifiRepository()
                .getByConnectionStatus(2);

        for (StoredWifi storedWifi : storedWifis) {
            if (storedWifi.entity != null) {
                WifiState wifiState = storedWifi.getOrCreateState();
                wifiState.setConnectionStatus(1);
                wifiState.setEvent(35);
                wifiState.setEventTime(System.currentTimeMillis());
                repositories.getWifiRepository().saveState(wifiState);
                dispatchTrigger(context, storedWifi);
            }
        }
    }


    /**
     * Every event goes out three ways, in this order: a local broadcast, a user notification, and
     * a hit stored in the hit repository.
     */
    private void dispatchTrigger(Context context, StoredWifi storedWifi) {
        WifiBroadcast.sendHitBroadcast(context, new WifiTrigger(storedWifi.entity, storedWifi.state));
        notifyStateChange(context, storedWifi.entity, storedWifi.state);
        repositories.getHitRepository().addHit(context, storedWifi);
    }

    private void notifyStateChange(Context context, WifiEntity wifiEntity, WifiState wifiState) {
        String stateName;

        // Maps the event codes from the header comment to display names; any other code shows as
        // Unknown.
        switch (wifiState.getEvent()) {
            case 31:
                stateName = "Enter";
                break;
            case 32:
                stateName = "Dwell";
                break;
            case 33:
                stateName = "Exit";
                break;
            case 34:
                stateName = "Connect";
                break;
            case 35:
                stateName = "Disconnect";
                break;
            default:
                stateName = "Unknown";
        }

        showWifiNotification(context, wifiEntity, stateName);
    }

    private void showWifiNotification(Context context, WifiEntity wifiEntity, String stateName) {
        SeltetroLog.debug("WifiScanner", "Wifi update: " + stateName + ": " + wifiEntity.getName());
        // The current time cast to int is the notification id, so notifications posted in
        // different milliseconds normally get distinct ids and do not replace each other.
        NotificationUtils.showNotification(context, (int) System.currentTimeMillis(),
                "Wifi Trigger Hit", String.format(Locale.UK, "%s : %s",
                stateName,
                wifiEntity.getName()));
    }
}
