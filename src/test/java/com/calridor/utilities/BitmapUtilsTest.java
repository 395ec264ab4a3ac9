/*
 * Robolectric tests of the bitmap helpers, run with native graphics so decoding, scaling and pixel
 * reads are real. They cover the sizing arithmetic, and loading files or Uris scaled, cropped,
 * filled or rotated. Also covered are raw pixel files written and read back, and writing PNG or
 * JPEG under a free name with either a file or a content Uri. CapturedImage must rotate a camera
 * bitmap once into a mutable copy and recycle the source.
 */
package com.calridor.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;


import app.font.asset.TransformOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sampleSizeBoundsAndFitArithmetic() {
        // 4,000,000 pixels against a 1,000,000 limit gives 2, halving each side to exactly
        // 1,000,000; a 900,000 limit still gives 2.
        assertEquals(2, BitmapUtils.computeSampleSize(4_000_000, 900_000));
        assertEquals(2, BitmapUtils.computeSampleSize(4_000_000, 1_000_000));
        // A source under the limit, or a limit of 0, keeps sample size 1.
        assertEquals(1, BitmapUtils.computeSampleSize(1000, 2000));
        assertEquals(1, BitmapUtils.computeSampleSize(1000, 0));

        int[] bounds = new int[2];
        // Fills bounds with a width and height whose product is 1,000,000 and ratio is 4:
        // 2000×500.
        BitmapUtils.computeBounds(1_000_000, 4f, bounds);
        assertArrayEquals(new int[] {2000, 500}, bounds);

        // The largest fit over the portrait, landscape and square layouts.
        int[][] layouts = {{1820, 1030}, {1000, 1860}, {1030, 1030}};
        // 4000×3000 (4:3) fits best in 1820×1030: height 1030 binds, and width is 1030×4/3 = 1373.
        assertArrayEquals(new int[] {1373, 1030}, BitmapUtils.computeFitSize(context, 4000, 3000, false, layouts));
        // With false, 100×50 is never scaled up; with true it grows to the best fit, 1820×910,
        // where width binds since 910 ≤ 1030.
        assertArrayEquals(new int[] {100, 50}, BitmapUtils.computeFitSize(context, 100, 50, false, layouts));
        assertArrayEquals(new int[] {1820, 910}, BitmapUtils.computeFitSize(context, 100, 50, true, layouts));
    }

    @Test
    public void loadsAnImageFittedCroppedOrTurned() throws IOException {
        File png = new File(context.getCacheDir(), "wide.png");
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri uri = Uri.fromFile(png);
        assertArrayEquals(new int[] {400, 200}, BitmapUtils.getDimensions(context, uri));

        // 400×200 fitted into 100×100 keeps its 2:1 ratio, giving 100×50.
        Bitmap fitted = BitmapUtils.loadBitmap(context, uri, 100, 100, new TransformOptions());
        assertEquals(100, fitted.getWidth());
        assertEquals(50, fitted.getHeight());

        TransformOptions exact = new TransformOptions();
        // resizeMode 0 fills the exact target, 100×100; the centre stays red because the whole
        // source is red.
        exact.resizeMode = 0;
        Bitmap filled = BitmapUtils.loadBitmap(context, png.getAbsolutePath(), 100, 100, exact);
        assertEquals(100, filled.getWidth());
        assertEquals(100, filled.getHeight());
        assertEquals(Color.RED, filled.getPixel(50, 50));

        TransformOptions turned = new TransformOptions();
        turned.orientation = 90;
        // -1 for both sizes loads at full size; orientation 90 swaps width and height.
        Bitmap upright = BitmapUtils.loadBitmap(context, uri, -1, -1, turned);
        assertEquals(200, upright.getWidth());
        assertEquals(400, upright.getHeight());

        // The Rect crops a 100×50 region from the source.
        Bitmap corner = BitmapUtils.loadBitmap(context, uri, -1, -1, new Rect(0, 0, 100, 50), null);
        assertEquals(100, corner.getWidth());
        assertEquals(50, corner.getHeight());

        // A missing path yields null, and missing dimensions come back as {0, 0}.
        assertNull(BitmapUtils.loadBitmap(context, "patterns/missing.png", -1, -1, null));
        assertArrayEquals(new int[2], BitmapUtils.getDimensions(context, "/no/such/file.png"));
    }

    @Test
    public void byteFileKeepsThePixelsAndRefusesAShortFile() throws IOException {
        Bitmap b = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        b.setPixel(2, 1, Color.BLUE);
        String dir = new File(context.getCacheDir(), "bytes").getAbsolutePath();
        File file = BitmapUtils.saveBitmap(context, b, dir, "b", true);
        // The byte file holds raw ARGB_8888 pixels, 4 bytes each: 3×2×4 = 24.
        assertEquals(3 * 2 * 4, file.length());

        Bitmap back = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        BitmapUtils.loadInto(context, back, file.getAbsolutePath());
        assertEquals(Color.BLUE, back.getPixel(2, 1));

        // Without overwrite an existing file stays.
        BitmapUtils.saveBitmap(context, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), dir, "b", false);
        // With overwrite false the 1×1 save leaves the 24-byte file as it was.
        assertEquals(24, file.length());
        try {
            // A 4×4 bitmap needs 64 bytes but the file has 24, so loadInto throws IOException.
            BitmapUtils.loadInto(context, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), file.getAbsolutePath());
            fail("a file smaller than the bitmap must not load");
        } catch (IOException expected) {
        }
    }

    @Test
    public void writeImagePicksFormatAndAFreeName() throws IOException {
        Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        String dir = new File(context.getCacheDir(), "saved").getAbsolutePath();
        // Mode 1 writes PNG even with no source type, and false gives a file Uri.
        SaveResult png = BitmapUtils.writeImage(context, b, null, dir, "photo", 1, 90, false);
        assertEquals("photo.png", png.getFile().getName());
        assertEquals(Uri.fromFile(png.getFile()), png.getMediaUri());
        // The source's format for mode -1; an existing name gets a suffix.
        SaveResult again = BitmapUtils.writeImage(context, b, "image/png", dir, "photo", -1, 90, true);
        // The name is taken, so _1 is added; true gives a content Uri.
        assertEquals("photo_1.png", again.getFile().getName());
        assertEquals("content", again.getMediaUri().getScheme());
        // Mode 0 writes JPEG, and photo.jpg is still free, so it needs no suffix.
        assertEquals("photo.jpg", BitmapUtils.writeImage(context, b, "image/png", dir, "photo", 0, 90, false).getFile().getName());
        assertArrayEquals(new int[] {8, 6}, BitmapUtils.getDimensions(context, Uri.fromFile(again.getFile())));
    }

    @Test
    public void capturedImageTurnsUprightAndMutable() {
        // copy with false gives an immutable source, so load must produce a mutable bitmap.
        Bitmap taken = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        CapturedImage image = new CapturedImage(taken, 90);
        image.load();
        // A second load must not rotate again: the bitmap stays 20×40 after the 90° turn.
        image.load();
        assertEquals(20, image.getBitmap().getWidth());
        assertEquals(40, image.getBitmap().getHeight());
        assertTrue(image.getBitmap().isMutable());
        assertTrue(taken.isRecycled());
        // release drops the bitmap, so getBitmap returns null afterwards.
        image.release();
        assertNull(image.getBitmap());
    }
}
