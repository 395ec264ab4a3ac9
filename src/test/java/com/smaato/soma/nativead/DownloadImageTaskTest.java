/*
 * Runs DownloadImageTask against ContentServer and checks that the view gets the image and that
 * the NativeAd is told exactly once, with its pending count back at zero. A null url clears the
 * image and still notifies the ad.
 */
package com.smaato.soma.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import contentserver.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadImageTaskTest {
    private final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
    private int notified;
    /**
     * The override counts its calls and checks that the pending count was already decremented
     * before the ad is told.
     */
    private final NativeAd ad = new NativeAd() {
        @Override
        void onImageDownloaded() {
            notified++;
            assertEquals(0, getPendingImageCount().get());
        }
    };

    private void download(String url) throws Exception {
        DownloadImageTask task = new DownloadImageTask(ad, view);
        // Constructing the task raises the ad's pending count to 1.
        assertEquals(1, ad.getPendingImageCount().get());
        // get waits for the background work; idling afterwards runs whatever was posted to the
        // main looper before notified is checked.
        task.execute(url).get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notified);
    }

    @Test
    public void setsTheDownloadedImageAndNotifiesTheAd() throws Exception {
        download(ContentServer.start() + "/data/feed/img/sky.png");
        assertNotNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    @Test
    public void aMissingUrlClearsTheImageAndStillNotifiesTheAd() throws Exception {
        // An image is set first so that clearing it is visible: after the null url, the drawable
        // holds no bitmap.
        view.setImageResource(com.smaato.soma.R.drawable.ic_browser_close_40dp);
        download(null);
        assertNull(((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
