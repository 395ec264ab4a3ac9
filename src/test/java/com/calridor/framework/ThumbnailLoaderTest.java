/*
 * Tests ThumbnailLoader, the singleton that renders ImageHolder thumbnails on its worker, notifies
 * each holder's listeners, and drops bitmaps once its memory budget is exceeded. It also tests the
 * fallback of BitmapGeneratorChain. Each test restarts the app and clears the loader's cache
 * first. All images are solid 16x16 PNG files written to the app's cache folder.
 */
package com.calridor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.font.asset.BitmapGeneratorChain;
import app.font.asset.FileAsset;

import com.calridor.utilities.AssetPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import packs.ImageHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailLoaderTest {
    /**
     * Holders whose listener has fired. A copy-on-write list is used because notifications and the
     * polling in waitFor may run on different threads.
     */
    private final List<ImageHolder> changed = new CopyOnWriteArrayList<>();
    private Context app;
    private ThumbnailLoader loader;

    @Before
    public void start() {
        app = AppStart.start().getApplication();
        loader = ThumbnailLoader.getInstance();
        // The loader is a process-wide singleton that AppStart does not reset, so its cache has to
        // be cleared for each test.
        loader.clearCache();
    }

    @Test
    public void rendersOnItsWorkerAndNotifies() throws Exception {
        ImageHolder holder = shown("red.png", Color.RED);

        loader.requestThumbnail(holder, 16, 16, false, true);
        AppStart.waitFor(() -> changed.contains(holder));

        assertEquals(16, holder.getBitmap().getWidth());
        // (8, 8) is the centre of the 16x16 image.
        assertEquals(Color.RED, holder.getBitmap().getPixel(8, 8));
    }

    @Test
    public void overTheBudgetUnreferencedHoldersGoFirst() throws Exception {
        // The budget fits two 16x16 ARGB_8888 bitmaps at 4 bytes per pixel: 2 * 16 * 16 * 4 = 2048
        // bytes. A third thumbnail therefore pushes one out.
        loader.maxSize = 2 * 16 * 16 * 4;
        ImageHolder first = shown("a.png", Color.RED);
        ImageHolder hidden = new ImageHolder(file("b.png", Color.GREEN), "b");
        ImageHolder last = shown("c.png", Color.BLUE);

        loader.requestThumbnail(first, 16, 16, false, true);
        // hidden has no listener and is requested with false as the last flag. It is the holder
        // expected to lose its bitmap, while first, though older, keeps its own.
        loader.requestThumbnail(hidden, 16, 16, false, false);
        loader.requestThumbnail(last, 16, 16, false, true);
        AppStart.waitFor(() -> changed.contains(last));

        assertNotNull(first.getBitmap());
        assertNull(hidden.getBitmap());
        assertNotNull(last.getBitmap());
    }

    @Test
    public void aChainKeepsItsImageWhenItsLastStepMakesNone() throws IOException {
        FileAsset missing = new FileAsset(new AssetPath(app.getCacheDir().getPath(), "none.png"));
        // The chain is given a real file followed by a missing one. The test expects the red image
        // from the first asset to survive when the missing last asset produces nothing.
        Bitmap bitmap = new BitmapGeneratorChain(1, file("a.png", Color.RED), missing).generate(app, null, 16, 16, null);

        assertEquals(Color.RED, bitmap.getPixel(8, 8));
    }

    /** A holder of a 16x16 image file with a listener, as a view showing it has. */
    private ImageHolder shown(String name, int color) throws IOException {
        ImageHolder holder = new ImageHolder(file(name, color), name);
        holder.addListener(changed::add);
        return holder;
    }

    /**
     * Writes a solid 16x16 PNG, failing the test if compress fails, and returns an asset path to
     * it in the cache folder.
     */
    private FileAsset file(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        return new FileAsset(new AssetPath(app.getCacheDir().getPath(), name));
    }
}
