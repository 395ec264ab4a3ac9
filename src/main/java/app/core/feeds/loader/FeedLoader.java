/*
 * Keeps one FeedList and changes it only on the main thread: a PageTask fetches and parses a page
 * off the main thread, then pageLoaded updates the list, clears its guard flag, notifies and
 * writes the cache. The list reference is final, so every listener always receives the same
 * object.
 */
package app.core.feeds.loader;

import android.os.AsyncTask;

import app.core.feeds.model.FeedItem;
import app.core.feeds.model.FeedList;

import com.calridor.framework.ServerClient;
import com.calridor.utilities.AsyncUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a FeedList from the feed server in the background. A refresh puts the first page in place
 * of the list; loadPage appends the page that starts at the given item. Each change goes to the
 * added listeners, then to the set one, and is then written to the cache that FeedList.load
 * reads. A refresh or a page load asked for while one of its kind runs is dropped.
 */
public class FeedLoader {

    /**
     * Called from onPostExecute, so on the main thread, after the list has already changed.
     */
    public interface FeedLoaderListener {
        /**
         * count items were appended at start; a count of 0 means no more pages (or the page could
         * not be had).
         */
        void onItemsInserted(FeedList list, int start, int count);

        /**
         * True when the first page was fetched and put in place of the list; false when the
         * refresh failed and the list is unchanged.
         */
        void onDataRefreshed(FeedList list, boolean reflushAll);
    }

    private final FeedList list;
    private final List<FeedLoaderListener> listeners = new ArrayList<FeedLoaderListener>();
    /**
     * A single extra listener that each setListener replaces, notified after all added ones; null
     * means none.
     */
    private FeedLoaderListener listener;
    private boolean loading;
    private boolean refreshing;

    public FeedLoader(FeedList list) {
        this.list = list;
    }

    public void setListener(FeedLoaderListener listener) {
        this.listener = listener;
    }

    public void addListener(FeedLoaderListener listener) {
        listeners.add(listener);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void refresh() {
        if (!refreshing) {
            refreshing = true;
            // A refresh always fetches from item 0.
            AsyncUtils.executeParallel(new PageTask(0, true));
        }
    }

    public void loadPage(int start) {
        if (!loading) {
            loading = true;
            AsyncUtils.executeParallel(new PageTask(start, false));
        }
    }

    private void pageLoaded(boolean refresh, FeedItem[] page) {
        // A copy, so a listener that calls addListener during its callback does not disturb the
        // loop.
        List<FeedLoaderListener> all = new ArrayList<FeedLoaderListener>(listeners);
        if (listener != null) {
            all.add(listener);
        }
        if (refresh) {
            // Cleared before the listeners run, so a listener may start the next refresh from
            // inside its callback.
            refreshing = false;
            if (page != null) {
                list.replace(page);
            }
            for (FeedLoaderListener l : all) {
                l.onDataRefreshed(list, page != null);
            }
        } else {
            loading = false;
            // Taken before the append so it is the first new item's position: with 20 items and a
            // page of 10, listeners get start 20, count 10.
            int at = list.size();
            if (page != null) {
                list.append(page);
            }
            for (FeedLoaderListener l : all) {
                l.onItemsInserted(list, at, page != null ? page.length : 0);
            }
        }
        // Only a fetched page rewrites the cache, so a failed fetch keeps the old file.
        if (page != null) {
            list.save(FeedList.getCacheKey());
        }
    }

    private class PageTask extends AsyncTask<Void, Void, FeedItem[]> {
        private final int start;
        private final boolean refresh;

        PageTask(int start, boolean refresh) {
            this.start = start;
            this.refresh = refresh;
        }

        @Override
        protected FeedItem[] doInBackground(Void... params) {
            // Runs off the main thread; parse gives null for missing text or bad JSON, which
            // pageLoaded treats as a failure.
            return FeedList.parse(ServerClient.getFilteredUrl(FeedSetup.getContext(), start));
        }

        @Override
        protected void onPostExecute(FeedItem[] page) {
            pageLoaded(refresh, page);
        }
    }
}
