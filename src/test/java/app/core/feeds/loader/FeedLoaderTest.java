/*
 * Robolectric tests of FeedLoader against a FeedList. Two recording listeners are attached, one
 * added and one set, so each event is logged twice with the adapter first. Background work is held
 * and run only by runBackground, which lets a test issue a duplicate request while one is pending.
 * The first test traces refresh, paging to the end and caching. The second stops the server and
 * checks that failures report empty changes and keep the list.
 */
package app.core.feeds.loader;

import static com.calridor.feeds.ui.PhotoFeedsActivityTest.runBackground;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.feeds.model.FeedList;

import com.calridor.feeds.ui.PhotoFeedsActivityTest;
import com.calridor.framework.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedLoaderTest {
    private final List<String> events = new ArrayList<>();
    private final FeedList list = new FeedList();
    private FeedLoader loader;

    @Before
    public void setUp() {
        // Work is held before the loader exists, so nothing it starts runs until runBackground.
        PhotoFeedsActivityTest.holdBackgroundWork();
        FeedSetup.apply(AppStart.start());
        loader = new FeedLoader(list);
        loader.addListener(recorder("adapter"));
        loader.setListener(recorder("screen"));
    }

    /**
     * Each listener logs "<name> refreshed <flag>" or "<name> inserted <start>+<count>" to the
     * shared events list.
     */
    private FeedLoader.FeedLoaderListener recorder(final String name) {
        return new FeedLoader.FeedLoaderListener() {
            @Override
            public void onItemsInserted(FeedList feeds, int start, int count) {
                events.add(name + " inserted " + start + "+" + count);
            }

            @Override
            public void onDataRefreshed(FeedList feeds, boolean reflushAll) {
                events.add(name + " refreshed " + reflushAll);
            }
        };
    }

    /**
     * The cache is read into a fresh list, so the count shows what was saved, not the loader's
     * list.
     */
    private static int cachedSize() {
        FeedList cached = new FeedList();
        cached.load(FeedList.getCacheKey());
        return cached.size();
    }

    @Test
    public void refreshReplacesAndPagesAppendUntilTheLastOneAtATimeAndAreCached() {
        loader.refresh();
        // The second refresh made while the first is pending adds no request, so only one pair of
        // refreshed events follows.
        loader.refresh();
        assertTrue(loader.isRefreshing());
        runBackground();
        assertFalse(loader.isRefreshing());
        assertEquals(List.of("adapter refreshed true", "screen refreshed true"), events);
        // The first page holds four items, and all four are saved to the cache.
        assertEquals(4, cachedSize());

        loader.loadPage(4);
        // As with refresh, the duplicate page request yields a single insertion.
        loader.loadPage(4);
        assertTrue(loader.isLoading());
        runBackground();
        assertFalse(loader.isLoading());
        // The page at 6 returns nothing, and "inserted 6+0" marks the end of the feed.
        loader.loadPage(6);
        runBackground();
        assertEquals(List.of("adapter inserted 4+2", "screen inserted 4+2", "adapter inserted 6+0", "screen inserted 6+0"),
                events.subList(2, events.size()));
        // Index 5 is the second of the two items inserted at 4.
        assertEquals("Kites", list.getItem(5).getCaption());
        // The cache now holds both pages: 4 + 2 = 6.
        assertEquals(6, cachedSize());

        loader.refresh();
        runBackground();
        // A later refresh replaces the six items with the four of the first page.
        assertEquals(4, list.size());
    }

    @Test
    public void failedFetchesLeaveTheList() throws Exception {
        // The test starts from a loaded list of four, so it can check that the failures leave it
        // alone.
        loader.refresh();
        runBackground();
        // stopServer returns the old server property, which finally restores even if a fetch
        // throws.
        String server = PhotoFeedsActivityTest.stopServer();
        try {
            loader.refresh();
            runBackground();
            loader.loadPage(4);
            runBackground();
        } finally {
            System.setProperty("calridor.server", server);
        }
        // A failed refresh reports refreshed false, and a failed page reports an empty insertion
        // at the requested start.
        assertEquals(List.of("adapter refreshed false", "screen refreshed false", "adapter inserted 4+0", "screen inserted 4+0"),
                events.subList(2, events.size()));
        assertEquals(4, list.size());
        // The first item is still the one from the successful refresh.
        assertEquals("Sunset over the bay", list.getItem(0).getCaption());
    }
}
