/*
 * Runs the factory once per Uri in an AsyncTask started through AsyncUtils.executeParallel, then
 * passes the list to the callback. The constructor keeps only the application context, so the job
 * holds no Activity. The callback is read when the task finishes, so it can be set or replaced
 * after load; if it is null at that moment, the results are dropped.
 */
package com.calridor.utilities;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes one item per Uri on a worker thread and hands the list to the callback on the main
 * thread, in Uri order; an item that failed is null.
 */
public class LoadJob<T> {

    public interface Factory<T> {
        T create(Context context, Uri uri);
    }

    public interface Callback<T> {
        void onImagesLoaded(List<T> images);
    }

    private final Context context;
    private final Factory<T> factory;
    /**
     * Not final: it is read in onPostExecute at the end of each load, not captured when load is
     * called.
     */
    private Callback<T> callback;

    public LoadJob(Context context, Factory<T> factory) {
        this.context = context.getApplicationContext();
        this.factory = factory;
    }

    public void setCallback(Callback<T> callback) {
        this.callback = callback;
    }

    public void load(Uri[] uris) {
        // Each call starts its own task, so several loads can be in flight at once, and each one
        // reports separately.
        AsyncUtils.executeParallel(new AsyncTask<Uri, Void, List<T>>() {
            @Override
            protected List<T> doInBackground(Uri... params) {
                List<T> items = new ArrayList<>();
                for (Uri uri : params) {
                    T item = null;
                    // Only RuntimeException is caught. The item is added either way, so index i of
                    // the result always matches uris[i].
                    try {
                        item = factory.create(context, uri);
                    } catch (RuntimeException e) {
                        Logger.error("LoadJob: " + uri + " " + e);
                    }
                    items.add(item);
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<T> items) {
                if (callback != null) {
                    callback.onImagesLoaded(items);
                }
            }
        }, uris);
    }
}
