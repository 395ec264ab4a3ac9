/*
 * Runs one wifi scan job. The job hands its work to the scanner's single-thread executor. There,
 * both permissions are checked and the current connection and the latest scan results are read
 * from the system wifi service. These are passed to the scanner, and then the job is reported
 * finished without a retry. The dispatcher is told the job keeps running until that report,
 * because the work happens off the calling thread.
 */
package com.seltetro.sdk.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.seltetro.sdk.PermissionUtils;
import com.seltetro.sdk.SeltetroLog;

public class WifiJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        WifiScanner scanner = WifiScanner.getInstance();
        if (scanner != null) {
            scanner.getExecutor()
                    .execute(new Runnable() {
                        @Override public void run() {
                            try {
                                runScan(jobParameters);
                            } catch (Exception e) {
                                SeltetroLog.error("WifiJobService", "an error occured during wifi " +
                                        "Service", e);
                                // A failed scan still finishes the job, with no retry requested,
                                // so the job does not stay open.
                                jobFinished(jobParameters, false);
                            }
                        }
                    });
        }

        // True means the work continues on another thread, and the job ends only when jobFinished
        // is called.
        return true;
    }

    private void runScan(JobParameters jobParameters) {

        // Both the wifi-state permission and the scan permission are needed before results are
        // read; jobFinished(jobParameters, false) below runs either way.
        if (PermissionUtils.hasPermission(getApplicationContext(), "android.permission.ACCESS_WIFI_STATE")
        && PermissionUtils.hasScanPermission(getApplicationContext())) {

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService
                    (Context.WIFI_SERVICE);

            if (wifiManager != null) {
                // getScanResults returns what the system last scanned; no new scan is started
                // here.
                WifiScanner.getInstance()
                        .onScanResults(getApplicationContext(),
                                wifiManager.getConnectionInfo(),
                                wifiManager.getScanResults());
            }
        }

        jobFinished(jobParameters, false);
    }

    @Override public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks for no reschedule when the job is stopped early.
        return false;
    }

}
