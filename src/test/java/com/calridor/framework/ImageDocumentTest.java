/*
 * Exercises ImageDocument: opening a PNG from a Uri, the preview bitmap it makes, the change and
 * load events sent through ImageEventHub, its undo and redo stack of steps, and a Parcel round
 * trip. The static helpers solid and pngFile build test images and are shared with other test
 * classes. Pixels are sampled at (5,5), which lies inside every image used here.
 */
package com.calridor.framework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;

import core.base.operations.TintStep;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageDocumentTest {
    /**
     * The Robolectric application, whose cache folder holds the PNG files the tests write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    public static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A PNG file of the given size in the app's cache folder. */
    public static Uri pngFile(Context context, String name, int width, int height) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            solid(width, height, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void opensFromUriWithPreviewSizeAndEvents() throws IOException {
        final List<ImageDocument> changed = new ArrayList<>();
        final List<ImageDocument> loaded = new ArrayList<>();
        // The listeners are added before loading, so they catch the events that loadImage and
        // updateImage send.
        ImageEventHub.getInstance().addImageChangeListener(changed::add);
        ImageEventHub.ImageLoadListener onLoaded = loaded::add;
        ImageEventHub.getInstance().addImageLoadListener(onLoaded);

        ImageDocument document = new ImageDocument(context, pngFile(context, "photo.png", 1200, 900));
        document.loadImage(context);
        EditorSession.getInstance().setCurrentDocument(document);

        assertArrayEquals(new int[] {1200, 900}, document.getSize());
        assertEquals("image/png", document.getFormat());
        assertEquals("photo", document.getDefaultName(context));
        // The preview fits the screen (Robolectric's 320x470) and keeps the aspect.
        Bitmap current = document.getCurrentBitmap();
        // The 900-pixel side is scaled to the screen's 320, a factor of about 0.356. That makes
        // 1200 into 426.7, which rounds to 427 and keeps the 4:3 aspect.
        assertEquals(427, current.getWidth());
        assertEquals(320, current.getHeight());
        // The original bitmap is expected to be immutable.
        assertFalse(document.getOriginalBitmap().isMutable());
        // Only the latest change event is checked, since several may have been sent.
        assertSame(document, changed.get(changed.size() - 1));

        // Replacing the image through updateImage also sends a load event.
        document.updateImage(solid(10, 10, Color.BLUE));
        assertSame(document, loaded.get(loaded.size() - 1));
        // A removed listener hears no more.
        ImageEventHub.getInstance().removeImageLoadListener(onLoaded);
        loaded.clear();
        document.updateImage(solid(10, 10, Color.GREEN));
        assertTrue(loaded.isEmpty());
    }

    @Test
    public void appliesUndoesAndRedoesSteps() {
        // The document is built straight from a bitmap with the default name "shot", without
        // reading a file.
        ImageDocument document = new ImageDocument(context, solid(40, 30, Color.RED), null, null, "shot");
        document.getOperationStack().add(new TintStep(Color.BLUE));
        // renderCurrent produces an image with the new step applied, and updateImage installs that
        // image as the current bitmap.
        document.updateImage(document.renderCurrent(context));
        assertEquals(Color.BLUE, document.getCurrentBitmap().getPixel(5, 5));
        assertTrue(document.canUndo());

        // After undo no active step remains, but redo is possible. Rendering from the original
        // then gives back red.
        document.getOperationStack().undo();
        assertTrue(document.canRedo());
        assertFalse(document.hasOperations());
        document.updateImage(document.renderOriginal(context));
        assertEquals(Color.RED, document.getCurrentBitmap().getPixel(5, 5));
        assertEquals(Color.RED, document.getOriginalBitmap().getPixel(5, 5));

        // Redo makes the tint active again, renderOriginal replays it onto the original, and the
        // redo list is empty afterwards.
        document.getOperationStack().redo();
        document.updateImage(document.renderOriginal(context));
        assertEquals(Color.BLUE, document.getCurrentBitmap().getPixel(5, 5));
        assertFalse(document.canRedo());
    }

    @Test
    public void survivesParcelRoundTrip() throws IOException {
        // The size array {400, 300} differs from the bitmap's 40x30. The test shows that getSize
        // returns the array, not the bitmap's size.
        ImageDocument document = new ImageDocument(context, solid(40, 30, Color.RED), new int[] {400, 300}, null, "shot");
        document.getOperationStack().add(new TintStep(Color.GREEN));
        document.getOperationStack().add(new TintStep(Color.BLUE));
        // Two steps followed by one undo leave one active step (green) and one redoable step
        // (blue).
        document.getOperationStack().undo();

        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(document, 0);
        parcel.setDataPosition(0);
        // readParcelable needs a class loader that can find ImageDocument.
        ImageDocument restored = parcel.readParcelable(ImageDocument.class.getClassLoader());
        parcel.recycle();

        assertArrayEquals(new int[] {400, 300}, restored.getSize());
        // Only the active green step counts as an operation. The undone blue step survives as redo
        // state.
        assertEquals(1, restored.getOperations().length);
        assertTrue(restored.canRedo());
        assertEquals("shot", restored.getDefaultName(context));
        // Bitmaps are not parcelled: loading reads the original preview and applies the steps.
        restored.loadImage(context);
        assertEquals(Color.RED, restored.getOriginalBitmap().getPixel(5, 5));
        // The rebuilt current image is green, so only the active step was replayed. It keeps the
        // original's 40-pixel width.
        assertEquals(Color.GREEN, restored.getCurrentBitmap().getPixel(5, 5));
        assertEquals(40, restored.getCurrentBitmap().getWidth());
    }
}
