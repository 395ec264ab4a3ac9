/*
 * End-to-end tests of the photo feed screen, from the start screen's feed button through loading,
 * paging and retry to handing a picked photo to the editor. holdBackgroundWork captures AsyncTask
 * background work in a static queue, and runBackground runs it on demand. So each test sees the
 * cached or empty state before the server answers, and then the state after. A server failure is
 * simulated by pointing the calridor.server property at a closed local port and restoring it
 * afterwards. Small helpers find rows in the RecyclerView and read their caption or the row count.
 */
package com.calridor.feeds.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.feeds.model.FeedList;

import com.calridor.express.CalridorExpressActivity;
import com.calridor.express.StartupActivity;
import com.calridor.framework.AppStart;
import com.calridor.framework.EditorSession;
import com.calridor.framework.ImageDocumentTest;
import com.calridor.utilities.StorageUtils;

import io.binstream.github.demo.tw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoFeedsActivityTest {
    /** AsyncTasks' background work, held until runBackground. */
    private static final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        holdBackgroundWork();
    }

    /** From now on AsyncTasks' background work waits for runBackground. */
    public static void holdBackgroundWork() {
        background.clear();
        // The paused AsyncTask shadow now hands each background runnable to this list instead of
        // running it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Runs the held background work, then the main looper (answers, layout, animations). */
    public static void runBackground() {
        // The list is checked on each pass, so work queued while earlier work runs also runs, in
        // first-in first-out order.
        while (!background.isEmpty()) {
            background.remove(0).run();
        }
        // Idling after the background work delivers the tasks' results to the UI, together with
        // layout and animation frames, within one second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Points the app at a port where nothing listens, as if the content server had stopped. */
    public static String stopServer() throws IOException {
        String server = System.getProperty("calridor.server");
        // Binding port 0 picks a free port; closing the socket at the end of the try leaves that
        // port with no listener, so connections to it fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("calridor.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        // The previous value is returned so the caller can restore it.
        return server;
    }

    private static PhotoFeedsActivity openFeed() {
        StartupActivity start = AppStart.start();
        start.findViewById(R.id.start_feed).performClick();
        // Launches the feed from the intent the start screen fired, not from one built by hand.
        return Robolectric.buildActivity(PhotoFeedsActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    private static View item(Activity feed, int position) {
        RecyclerView list = feed.findViewById(R.id.recyler_feeds);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // must first scroll to or lay out that row.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String caption(Activity feed, int position) {
        return ((TextView) item(feed, position).findViewById(R.id.feed_caption_description)).getText().toString();
    }

    private static int count(Activity feed) {
        return ((RecyclerView) feed.findViewById(R.id.recyler_feeds)).getAdapter().getItemCount();
    }

    /** Scrolls the list to its footer and lets the scroll come to rest. */
    private static void scrollToFooter(Activity feed) {
        RecyclerView list = feed.findViewById(R.id.recyler_feeds);
        list.smoothScrollToPosition(count(feed) - 1);
        // Three seconds of main looper time let the smooth scroll finish and the footer bind.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void feedShowsTheCacheThenRefreshesPagesShowsCaptionsAndCloses() throws Exception {
        // Writes one cached item under the feed's cache key before the activity opens, so it
        // appears before the network answers.
        try (FileWriter cache = new FileWriter(new File(StorageUtils.getCacheDir(), FeedList.getCacheKey()))) {
            cache.write("[{\"caption\": \"Cached photo\"}]");
        }
        PhotoFeedsActivity feed = openFeed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With background work held, only the cache is shown: three rows, with the cached photo at
        // position 1.
        assertEquals(3, count(feed));
        assertEquals("Cached photo", caption(feed, 1));

        // Running the fetch replaces the cached item with the server's list, giving six rows.
        runBackground();
        assertEquals(6, count(feed));
        assertEquals("Sunset over the bay", caption(feed, 1));
        // The photo loads on its own, so the test waits until the image view holds a drawable.
        AppStart.waitFor(() -> ((ImageView) item(feed, 1).findViewById(R.id.feed_photo)).getDrawable() != null);

        item(feed, 1).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Tapping a row shows its caption panel.
        assertEquals(View.VISIBLE, item(feed, 1).findViewById(R.id.feed_caption).getVisibility());

        // The footer loads the next page; past the last page it shows that nothing more is there.
        scrollToFooter(feed);
        runBackground();
        // The first scroll to the footer loads one more page, taking the count from 6 to 8.
        assertEquals(8, count(feed));
        scrollToFooter(feed);
        runBackground();
        // A second scroll to the footer finds no further page: the count stays 8 and the last row
        // shows reflush_error.
        assertEquals(8, count(feed));
        assertEquals(View.VISIBLE, item(feed, 7).findViewById(R.id.reflush_error).getVisibility());

        feed.findViewById(R.id.feed_back).performClick();
        // The back button finishes the activity.
        assertTrue(feed.isFinishing());
    }

    @Test
    public void retryReloadsAfterTheServerFailed() throws Exception {
        String server = stopServer();
        PhotoFeedsActivity feed;
        try {
            feed = openFeed();
            runBackground();
        } finally {
            // Restored in finally, so later requests, including the retry below, reach the real
            // server even if opening fails.
            System.setProperty("calridor.server", server);
        }
        assertEquals(View.VISIBLE, feed.findViewById(R.id.internet_error).getVisibility());
        // A failed first load shows the error panel and hides the list.
        assertEquals(View.GONE, feed.findViewById(R.id.recyler_feeds).getVisibility());

        feed.findViewById(R.id.feed_retry).performClick();
        // The retry runs the load again against the restored server, which hides the error and
        // fills six rows.
        runBackground();
        assertEquals(View.GONE, feed.findViewById(R.id.internet_error).getVisibility());
        assertEquals(6, count(feed));
    }

    @Test
    public void joiningAChallengeOpensThePickedPhotoInTheEditor() throws Exception {
        PhotoFeedsActivity feed = openFeed();
        runBackground();
        // The challenge button in row 2 asks for a photo through ACTION_GET_CONTENT and waits for
        // the result.
        item(feed, 2).findViewById(R.id.feed_challenge_grab).performClick();
        ShadowActivity shadow = shadowOf(feed);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answering with a 300x200 PNG makes the feed start the editor and finish itself.
        Uri photo = ImageDocumentTest.pngFile(feed, "photo.png", 300, 200);
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        assertTrue(feed.isFinishing());
        // Building the editor from the started intent loads the picked photo into the editor
        // session, whose document is 300 px wide.
        Robolectric.buildActivity(CalridorExpressActivity.class, shadow.getNextStartedActivity()).setup();
        assertNotNull(EditorSession.getInstance().getCurrentDocument());
        assertEquals(300, EditorSession.getInstance().getCurrentDocument().getSize()[0]);
    }
}
