/*
 * Drives DownloadService with intents that carry an action, a pack id, a download type and a
 * ResultReceiver, and records every result code the service sends back. The tests cover a full
 * pack download from the stub content server, an unknown pack, a truncated pack list met during a
 * registry update, and when the service may stop itself. Every test starts the app first, so that
 * the sticker registry and its pack lists are loaded.
 */
package com.calridor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import com.calridor.utilities.StorageUtils;

import java.io.File;
import java.nio.file.Files;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import packs.Pack;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Result codes are kept in arrival order. The receiver has no Handler, so its callback can run
     * on the sending thread while the test thread polls; a copy-on-write list lets both sides use
     * it at once.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<>();
    private Bundle lastResult;

    @Test
    public void downloadsAPackFromTheContentServer() throws Exception {
        Context app = AppStart.start().getApplication();
        AppStart.waitFor(() -> AppStart.findPack("sticker.shapes") != null);
        Pack pack = AppStart.findPack("sticker.shapes");
        assertFalse(pack.isReady());

        download(app, "sticker.shapes");

        // The test expects two reports with code 3 and then a final 1. download() stops waiting at
        // the first 1 or 2, so the full sequence must already be present at that point.
        assertEquals(Arrays.asList(3, 3, 1), codes);
        assertTrue(pack.isReady());
        assertTrue(pack.isThumbnailAvailable());
        assertFalse(pack.isStarted());
        // New owned packs are registered disabled; others are not registered.
        SharedPreferences prefs = app.getSharedPreferences("PackManagerPref", Context.MODE_PRIVATE);
        // The pack not downloaded is stored as false, meaning it is registered but disabled. The
        // downloaded sticker pack gets no entry at all.
        assertFalse(prefs.getBoolean("overlay.light", true));
        assertFalse(prefs.contains("sticker.shapes"));
    }

    @Test
    public void anUnknownPackFails() throws Exception {
        download(AppStart.start().getApplication(), "sticker.none");

        assertEquals(Arrays.asList(2), codes);
        assertNotNull(lastResult.getString("download_error_msg"));
    }

    @Test
    public void aTruncatedPackListFromTheServerKeepsTheKeptList() throws Exception {
        AppStart.start();
        File kept = new File(StorageUtils.getPackRoot(), "packs.json");
        File next = new File(kept.getPath() + ".new");
        // The test waits until the kept list exists and no .new file remains, so the update below
        // starts from a settled state.
        AppStart.waitFor(() -> AppStart.findPack("border.gold") != null && kept.exists() && !next.exists());
        String list = StorageUtils.readFile(kept);
        File truncated = new File("stubs/content/truncated/data/packs.json");
        truncated.getParentFile().mkdirs();
        // Only the first half of the kept list's characters is written into the stub content
        // folder under truncated, and the server property is pointed there next.
        Files.write(truncated.toPath(), list.substring(0, list.length() / 2).getBytes());
        String server = System.getProperty("calridor.server");
        System.setProperty("calridor.server", server + "/truncated");
        try {
            // update is invoked through reflection on this thread, so its effects are in place
            // when the call returns.
            ReflectionHelpers.callInstanceMethod(StickerRegistry.getInstance(), "update");
        } finally {
            // The property is restored and the stub removed even if update throws, so later tests
            // reach the normal server.
            System.setProperty("calridor.server", server);
            StorageUtils.deleteDirectory(new File("stubs/content/truncated"));
        }
        // The fetched list is left beside the kept one as packs.json.new. packs.json keeps its
        // earlier content, and the registry still knows border.gold.
        assertTrue(next.exists());
        assertEquals(list, StorageUtils.readFile(kept));
        assertNotNull(AppStart.findPack("border.gold"));
    }

    @Test
    public void theServiceStopsOnlyWhenBothQueuesAreDone() throws Exception {
        Context app = AppStart.start().getApplication();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // The other download ends while the second pack download still waits its turn.
        service.onStartCommand(intent(app, "download.pack", "sticker.none"), 0, 1);
        service.onStartCommand(intent(app, "download.pack", "sticker.none"), 0, 2);
        service.onStartCommand(intent(app, "download.item", "sticker.none"), 0, 3);
        // runningTasks is read through reflection as an array. The wait ends once all three
        // results have arrived and its first slot is empty.
        Object[] running = ReflectionHelpers.getField(service, "runningTasks");
        AppStart.waitFor(() -> codes.size() == 3 && running[0] == null);

        // The service must stop itself with the last start id, 3, not an earlier one.
        assertEquals(3, shadowOf(service).getStopSelfId());
    }

    private void download(Context app, String packId) throws InterruptedException {
        Intent intent = intent(app, "download.pack", packId);
        // startCommand passes flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        AppStart.waitFor(() -> codes.contains(1) || codes.contains(2));
    }

    private Intent intent(Context app, String action, String packId) {
        // With a null Handler, onReceiveResult runs directly on whichever thread sends the result.
        // It keeps the last bundle for error checks.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                lastResult = resultData;
                codes.add(resultCode);
            }
        };
        return new Intent(app, DownloadService.class).setAction(action)
                .putExtra("download.pack.aid", packId).putExtra("download.type", 0)
                .putExtra("com.calridor.OMatic.extra.result.receiver", receiver);
    }
}
