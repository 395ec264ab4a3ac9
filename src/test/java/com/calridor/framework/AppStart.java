/*
 * Test helper that starts the app as a fresh process would, then lets tests poll for asynchronous
 * results. start first clears the static flags that Robolectric would otherwise carry over from an
 * earlier test, then launches StartupActivity. waitFor repeatedly drains the main looper until a
 * condition holds. findPack looks for a pack id across every pack list the sticker registry
 * currently holds.
 */
package com.calridor.framework;

import static org.junit.Assert.assertTrue;

import com.calridor.express.StartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import packs.Pack;
import packs.PackList;

/**
 * Test helper: starts the app as a new process does (StartupActivity under Robolectric) and waits
 * for background work.
 */
public final class AppStart {
    private AppStart() {
    }

    public static StartupActivity start() {
        // Robolectric keeps static state between tests: forget the last start and its listeners.
        ReflectionHelpers.setStaticField(AppInitializer.class, "initialized", false);
        ReflectionHelpers.setStaticField(packs.PackManager.class, "instance", null);
        // setup() takes the activity through create, start and resume, so the start-up work has
        // begun by the time this returns.
        return Robolectric.buildActivity(StartupActivity.class).setup().get();
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each drain, so a condition that never holds fails the
            // test with "timed out" after about 10 s instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            // The short sleep gives background threads time to progress between looper drains.
            Thread.sleep(10);
        }
    }

    public static Pack findPack(String packId) {
        for (PackList list : StickerRegistry.getInstance().getPackLists()) {
            // A match calls findById twice, once to test and once to return. The method returns
            // null when no list has the id, and callers poll for that to change.
            if (list.findById(packId) != null) {
                return list.findById(packId);
            }
        }
        return null;
    }
}
