/*
 * Exercises a group of app utility classes under Robolectric: asset path joining and parceling,
 * file helpers on a storage folder, preference round trips, an asynchronous URI loader, and
 * exception text formatting. Each test builds its own inputs and checks the results right away.
 * The preference test relies on the fresh application state Robolectric gives each test, so the
 * first-run flag starts out set. The loader test polls, because its results arrive on the main
 * looper after background work.
 */
package com.calridor.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;


import app.core.error.ExceptionFormatter;

import com.calridor.express.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void assetPathsJoinAndSurviveAParcel() {
        // The base elements and the name are joined with single slashes: the trailing slash of the
        // first element is not doubled before "effect", so the path ends in "/data/effect/grain".
        AssetPath pack = new AssetPath(new String[] {"http://127.0.0.1/data/", "effect"}, "grain");
        assertEquals("http://127.0.0.1/data/effect/grain", pack.getPath());
        // A parent path plus one more segment and a null name: the null adds nothing, so the path
        // ends in "/thumb".
        AssetPath thumbs = new AssetPath(pack, new String[] {"thumb"}, null);
        assertEquals("http://127.0.0.1/data/effect/grain/thumb", thumbs.getPath());
        // With a file name given, getDirectory drops "a.png" and returns the parent path.
        AssetPath item = new AssetPath(thumbs, "a.png");
        assertEquals("http://127.0.0.1/data/effect/grain/thumb", item.getDirectory());

        // Writing with writeParcelable and reading back with the class loader goes through the
        // CREATOR; setDataPosition(0) rewinds the parcel before reading.
        Parcel p = Parcel.obtain();
        p.writeParcelable(item, 0);
        p.setDataPosition(0);
        AssetPath back = p.readParcelable(AssetPath.class.getClassLoader());
        assertEquals(item.getPath(), back.getPath());
        p.recycle();
    }

    @Test
    public void filesAndFoldersAreReadNamedAndDeleted() throws IOException {
        // The folder is deleted at the end, so the test leaves no files behind.
        File dir = StorageUtils.getStorageDir("font/System/");
        File text = new File(new File(dir, "a/b"), "t.txt");
        // The folders a/b are created first, because FileWriter fails on a missing parent.
        StorageUtils.makeDirs(text.getParent());
        try (FileWriter w = new FileWriter(text)) {
            w.write("Abc");
        }
        assertEquals("Abc", StorageUtils.readText(context, text.getAbsolutePath()));
        assertEquals(text.getParent(), MessageUtils.getDirectory(text.getPath()));
        // getFileName drops both the folder and the extension, so "t.txt" gives "t".
        assertEquals("t", MessageUtils.getFileName(text.getPath()));
        // Separators become underscores and the result lands under a cache folder:
        // "effect/a_1/x.png" gives ".../cache/effect_a_1_x.png".
        assertTrue(MessageUtils.toCachePath("effect/a_1/x.png").endsWith("/cache/effect_a_1_x.png"));
        assertFalse(StorageUtils.fileExists(null));

        // The deletion must be recursive, because the folder still holds a/b/t.txt.
        assertTrue(StorageUtils.deleteDirectory(dir));
        assertFalse(dir.exists());
    }

    @Test
    public void preferencesRoundTrip() {
        assertTrue(SizePrefs.isFirstRun(context));
        SizePrefs.markFirstRunDone(context);
        assertFalse(SizePrefs.isFirstRun(context));
        SizePrefs.saveVersionCode(context, 7);
        assertEquals(7, SizePrefs.getSavedVersionCode(context));

        AppPreferences.setAdsRemovePurchased(context, true);
        assertTrue(AppPreferences.isAdsRemoved(context));

        Prefs.put(context, "history", "[1]");
        assertEquals("[1]", Prefs.get(context, "history", null));
        // Putting null removes the entry, so the supplied default (null) comes back.
        Prefs.put(context, "history", null);
        assertNull(Prefs.get(context, "history", null));
    }

    @Test
    public void loadJobKeepsUriOrderWithNullForAFailure() throws InterruptedException {
        // The callback's list is handed over through an AtomicReference, which the polling loop
        // reads until it is set.
        final AtomicReference<List<String>> loaded = new AtomicReference<>();
        LoadJob<String> job = new LoadJob<>(context, new LoadJob.Factory<String>() {
            @Override
            public String create(Context context, Uri uri) {
                // The failing URI throws, and the expected list shows that the job keeps a null in
                // that slot instead of dropping it or failing the whole batch.
                if (uri.getPath().endsWith("bad")) {
                    throw new IllegalStateException("unreadable");
                }
                return uri.getLastPathSegment();
            }
        });
        job.setCallback(new LoadJob.Callback<String>() {
            @Override
            public void onImagesLoaded(List<String> images) {
                loaded.set(images);
            }
        });
        job.load(new Uri[] {Uri.parse("file:///a"), Uri.parse("file:///bad"), Uri.parse("file:///c")});
        // Polls at most 200 times with 10 ms sleeps (about 2 s), idling the main looper each time
        // so that a result posted there gets delivered.
        for (int i = 0; i < 200 && loaded.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(java.util.Arrays.asList("a", null, "c"), loaded.get());
    }

    @Test
    public void stackTraceTextLeavesOutTheMessage() {
        IOException e = new IOException("disk full");
        String message = ExceptionFormatter.getErrorMessage(e);
        assertEquals("IOException: disk full", ExceptionFormatter.format(e));
        // The message's length tells getStackTraceText how much leading text to skip, so the
        // result begins at the first frame, "at ...".
        assertTrue(ExceptionFormatter.getStackTraceText(e, message.length()).startsWith("at "));
    }
}
