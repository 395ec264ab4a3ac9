/*
 * Holds the items in memory; parse, load and save convert between that list and JSON, while
 * FeedLoader calls replace, append and save as pages arrive. Every cache file lives in
 * StorageUtils' cache folder under the key given.
 */
package app.core.feeds.model;

import com.calridor.utilities.StorageUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The feed's items in order. A feed page and the cache are both a JSON array of items; the cache
 * is a file of the cache folder, named by its key.
 */
public class FeedList {
    private static final String CACHE_KEY = "feed.json";

    private final List<FeedItem> items = new ArrayList<FeedItem>();

    public static String getCacheKey() {
        return CACHE_KEY;
    }

    /**
     * The items of a page or cache text; null when there is no text or it is no item array.
     */
    public static FeedItem[] parse(String json) {
        try {
            // Gson's syntax errors are JsonParseException subclasses, so malformed text returns
            // null instead of throwing.
            return json == null ? null : new Gson().fromJson(json, FeedItem[].class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Puts the cached items in place of the list's.
     */
    public void load(String key) {
        try {
            // A file that parses to null leaves the items as they were; read errors are only
            // printed.
            FeedItem[] cached = parse(StorageUtils.readFile(new File(StorageUtils.getCacheDir(), key)));
            if (cached != null) {
                replace(cached);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void save(String key) {
        // FileOutputStream overwrites any earlier file of that key, and try-with-resources flushes
        // and closes the writer.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(StorageUtils.getCacheDir(), key)), "UTF-8")) {
            new Gson().toJson(items, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the cache of that key; the items stay.
     */
    public void remove(String key) {
        // The result of delete is ignored, so a missing file is not an error.
        new File(StorageUtils.getCacheDir(), key).delete();
    }

    public void replace(FeedItem[] page) {
        // Clearing first makes the list hold exactly the page.
        items.clear();
        items.addAll(Arrays.asList(page));
    }

    public void append(FeedItem[] page) {
        items.addAll(Arrays.asList(page));
    }

    public int size() {
        return items.size();
    }

    public int getCount() {
        return size();
    }

    public FeedItem getItem(int dataPos) {
        // Returns null for any position outside 0..size-1.
        return dataPos >= 0 && dataPos < items.size() ? items.get(dataPos) : null;
    }
}
