/*
 * Checks that MultiFormatInterstitial builds the right ad for the type the downloader reports.
 * Rich media opens InterstitialActivity on show, VAST plays without starting an activity, and an
 * error or an unsupported type ends in failure. load forces the served type, starts the download
 * and idles the main looper, asserting the downloading flag before and after.
 */
package com.smaato.soma.multiadformat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.smaato.soma.AdType;
import com.smaato.soma.internal.requests.AdDownloader;
import com.smaato.soma.interstitial.InterstitialActivity;
import com.smaato.soma.interstitial.RecordingAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MultiFormatInterstitialTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingAdListener listener = new RecordingAdListener();
    private final MultiFormatInterstitial interstitial = new MultiFormatInterstitial(app);

    private void load(AdType servedType) {
        interstitial.setAdListener(listener);
        ((AdDownloader) interstitial.adDownloader).setLocalAdType(servedType);
        interstitial.asyncLoadNewBanner();
        // The flag is already set when asyncLoadNewBanner returns and is cleared once the looper
        // has run the response.
        assertTrue(interstitial.isDownloading());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(interstitial.isDownloading());
    }

    @Test
    public void buildsAnInterstitialOrAVideoByTheReceivedTypeAndRelaysTheirEvents() {
        load(AdType.RICH_MEDIA);
        interstitial.show();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Collections.singletonList("loaded"), listener.events);

        listener.events.clear();
        load(AdType.VAST);
        interstitial.show();
        // The VAST path starts no activity, and its events come straight to the listener: loaded,
        // shown, closed.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Arrays.asList("loaded", "shown", "closed"), listener.events);
    }

    @Test
    public void reportsAnErrorResponseAndIgnoresATypeItCannotShow() {
        // A null served type gives an error response, which is reported as "failed".
        load(null);
        assertEquals(Collections.singletonList("failed"), listener.events);

        // The multi-format type cannot be shown and adds no new event, so the list still holds one
        // "failed".
        load(AdType.MULTI_AD_FORMAT_INTERSTITIAL);
        assertEquals(Collections.singletonList("failed"), listener.events);
    }
}
