/*
 * Runs the wifi trigger flow end to end under Robolectric. Boot schedules the scan alarms, and
 * firing the one-off alarm yields a job intent. Each runScan call then feeds fake scan results and
 * a connection into WifiJobService, drains the WifiScanner executor and the main looper, and
 * collects the hit broadcasts. The networks stored in DataRepositories decide which networks raise
 * hits, and each hit is recorded as the event number and name read back from its trigger's parcel.
 * The second test checks that loadTriggers lists stored networks and not those merely seen in a
 * scan.
 */
package com.seltetro.sdk.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.calridor.express.StartupActivity;
import com.seltetro.sdk.DataRepositories;
import com.seltetro.sdk.Trigger;
import com.seltetro.sdk.WifiEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiKitTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The alarm shadow is shared by the test and its helpers; fireScan looks for the one-off alarm
     * in it.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Test
    public void scanJobsRaiseEnterDwellExitConnectAndDisconnect() throws Exception {
        DataRepositories.WifiRepository wifis = DataRepositories.getInstance().getWifiRepository();
        // Home is stored with a BSSID and Office without one; the expected hits show Office is
        // still matched when it is seen as "cc:cc".
        wifis.saveEntity(new WifiEntity("Home", "aa:aa", "Home", 1));
        wifis.saveEntity(new WifiEntity("Office", null, "Office", 1));
        final List<String> hits = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // Each hit is turned into "event name", for example "31 Home".
                hits.add(describe(intent.getParcelableExtra("com.seltetro.sdk.wifi.EXTRA_HIT_TRIGGER")));
            }
        }, new IntentFilter("com.seltetro.sdk.wifi.ACTION_WIFI_HIT"));

        // boot schedules the first scan and the recurring one
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two alarms: the one-off first scan and the recurring scan.
        assertEquals(2, alarms.getScheduledAlarms().size());
        Intent job = fireScan();
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
        // Starting the activity must not add alarms, so the count stays at two.
        assertEquals(2, alarms.getScheduledAlarms().size());

        // without the location permission a scan reads nothing
        runScan(job, null, result("Home", "aa:aa"));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Home is seen, which raises the first hit, "31 Home"; Guest is not stored and raises
        // nothing.
        runScan(job, null, result("Home", "aa:aa"), result("Guest", "bb:bb"));
        // The pause makes the next scan come measurably later than the first sighting of Home.
        Thread.sleep(5);
        // Connecting to Home while it is still seen adds two Home hits, 34 and then 32.
        runScan(job, connection("Home", "aa:aa"), result("Home", "aa:aa"), result("Guest", "bb:bb"));
        // Switching to Office adds four hits in this order: Home's 35, Office's 34 and 31, then
        // Home's 33, since Home is no longer seen.
        runScan(job, connection("Office", "cc:cc"), result("Office", "cc:cc"), result("Guest", "bb:bb"));
        // Moving from Office to Guest adds Office's 35 and 33; Guest is not stored and adds none.
        runScan(job, connection("Guest", "bb:bb"), result("Guest", "bb:bb"));
        assertEquals(Arrays.asList("31 Home", "34 Home", "32 Home", "35 Home", "34 Office", "31 Office",
                "33 Home", "35 Office", "33 Office"), hits);
        boolean shown = false;
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // At least one notification must carry "Exit : Office"; other notifications may exist
            // too.
            shown |= "Exit : Office".equals(shadowOf(notification).getContentText().toString());
        }
        assertTrue(shown);

        // going to the background cancels the recurring scan only in battery-saving mode
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsPowerSaveMode(true);
        startup.pause().stop();
        // With power-save mode on, stopping the activity leaves only the one-off alarm, whose
        // interval is 0.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(0, alarms.getScheduledAlarms().get(0).interval);
    }

    @Test
    public void loadTriggersListsOnlyStoredNetworks() throws Exception {
        final List<List<Trigger>> results = new ArrayList<>();
        WifiKit kit = new WifiKit();
        // The first result is the baseline. The second must hold exactly one more entry, for the
        // stored Cafe, while Street, which is only seen in the scan, adds none.
        kit.loadTriggers(results::add);
        // drain waits for the executor and the main looper, so the callback has run before results
        // is read.
        drain();
        DataRepositories.getInstance().getWifiRepository().saveEntity(new WifiEntity("Cafe", null, "Cafe", 0));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(StartupActivity.class).setup();
        runScan(fireScan(), null, result("Street", "dd:dd"));
        kit.loadTriggers(results::add);
        drain();
        assertEquals(2, results.size());
        assertEquals(results.get(0).size() + 1, results.get(1).size());
    }

    /** Fires the one-off scan alarm and gives the job intent that it started. */
    private Intent fireScan() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Only alarms with interval 0 are fired; the recurring alarm stays scheduled.
            if (alarm.interval == 0) {
                alarms.fireAlarm(alarm);
            }
        }
        // Firing the alarm starts the job service, and that started intent is what runScan
        // replays.
        return shadowOf(app).getNextStartedService();
    }

    private void runScan(Intent job, WifiInfo connection, ScanResult... scanResults) throws Exception {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(Arrays.asList(scanResults));
        // When connection is null, a blank WifiInfo is set, so the scan sees no current network.
        shadowOf(wifiManager).setConnectionInfo(connection != null ? connection : ShadowWifiInfo.newInstance());
        // The service is built with the job intent and started directly, as the fired alarm would
        // start it.
        Robolectric.buildService(WifiJobService.class, job).create().startCommand(0, 1);
        drain();
    }

    /** Waits for the job and the scan processing that it queues, then delivers the broadcasts. */
    private static void drain() throws Exception {
        WifiScanner.getInstance().getExecutor().submit(() -> { }).get();
        // The second empty task matters: the job queues its scan processing behind itself on the
        // executor, and only this second wait covers that work.
        WifiScanner.getInstance().getExecutor().submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ScanResult result(String ssid, String bssid) {
        ScanResult scanResult = new ScanResult();
        scanResult.SSID = ssid;
        scanResult.BSSID = bssid;
        return scanResult;
    }

    private static WifiInfo connection(String ssid, String bssid) {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setSSID(ssid);
        shadowOf(wifiInfo).setBSSID(bssid);
        return wifiInfo;
    }

    /** The event and name that a receiver rebuilds from the trigger's parcel. */
    private static String describe(WifiTrigger trigger) {
        Parcel parcel = Parcel.obtain();
        trigger.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The trigger's parcel holds the name string first and the event int after it, so they are
        // read in that order.
        String name = parcel.readString();
        return parcel.readInt() + " " + name;
    }
}
