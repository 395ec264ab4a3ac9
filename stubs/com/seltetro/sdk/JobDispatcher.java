// Stand-in for the seltetro SDK's JobDispatcher (the SDK is not served by any registry): schedules
// firebase JobServices by tag through the framework's AlarmManager; a due alarm starts the service
// with JobService.ACTION_EXECUTE and the tag.
package com.seltetro.sdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.firebase.jobdispatcher.JobService;

import java.util.HashMap;
import java.util.Map;

public class JobDispatcher {

    private static JobDispatcher instance;

    private final Map<String, PendingIntent> scheduled = new HashMap<>();

    public static synchronized JobDispatcher getInstance() {
        if (instance == null) {
            instance = new JobDispatcher();
        }
        return instance;
    }

    public synchronized void scheduleOneOff(String tag, Class<? extends JobService> service, Bundle extras) {
        alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
                pendingIntent(tag, service, extras));
    }

    /**
     * The interval is in milliseconds; the first run is one interval from now.
     */
    public synchronized void scheduleRecurring(String tag, Class<? extends JobService> service, Bundle extras,
                                               long interval) {
        alarmManager().setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + interval, interval, pendingIntent(tag, service, extras));
    }

    public synchronized void cancel(String tag) {
        PendingIntent pendingIntent = scheduled.remove(tag);
        if (pendingIntent != null) {
            alarmManager().cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }

    private PendingIntent pendingIntent(String tag, Class<? extends JobService> service, Bundle extras) {
        Context context = ScanningKit.getContext();
        Intent intent = new Intent(context, service).setAction(JobService.ACTION_EXECUTE)
                .putExtra(JobService.EXTRA_TAG, tag);
        if (extras != null) {
            intent.putExtras(extras);
        }
        PendingIntent pendingIntent = PendingIntent.getService(context, tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        scheduled.put(tag, pendingIntent);
        return pendingIntent;
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) ScanningKit.getContext().getSystemService(Context.ALARM_SERVICE);
    }
}
