/*
 * Renders the drawable and thumbnail widgets into real bitmaps with native graphics and checks
 * individual pixels. FitBitmapDrawable is drawn straight into a canvas. EffectPackThumbView is
 * measured, laid out and drawn once to start an asynchronous load through ThumbnailLoader and an
 * ImageHolder. It is drawn again after the loaded bitmap arrives on the main looper. Pack types
 * choose between cropping with a bottom label and fitting inside padding, and the pressed state
 * tints the image.
 */
package com.calridor.express.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import app.font.asset.BitmapGenerator;
import app.font.asset.TransformOptions;

import com.calridor.framework.ThumbnailLoader;

import packs.ImageHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawablesAndTextTest {

    @Test
    public void fitBitmapDrawableCoversItsOffsetBounds() {
        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        FitBitmapDrawable drawable = new FitBitmapDrawable();
        drawable.setBitmap(red);
        // 20x10 bounds at (20,20): the bitmap is scaled to 20x20 and centered, (20,15)-(40,35).
        drawable.setBounds(20, 20, 40, 30);
        Bitmap target = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(target));

        // Both sampled points lie inside (20,15)-(40,35) but above or below the 10 px tall bounds,
        // so the scaled bitmap reaches past its bounds vertically while staying centered.
        assertEquals(Color.RED, target.getPixel(21, 16));
        assertEquals(Color.RED, target.getPixel(39, 34));
        // (5,5) is left of and above the drawn area, and (30,40) is below its bottom edge at 35,
        // so both stay transparent.
        assertEquals(0, target.getPixel(5, 5));
        assertEquals(0, target.getPixel(30, 40));
    }

    /** A pack thumbnail of 100x100 showing a red 40x20 image, drawn once the loader has it. */
    private static Bitmap drawPackThumb(int packType, boolean pressed) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The loader is initialized with a context before any ImageHolder asks it for a bitmap.
        ThumbnailLoader.getInstance().init(context);
        // The generator ignores the requested size and options and always returns a fresh 40x20
        // red bitmap, so the view's own cropping or fitting decides what is drawn.
        ImageHolder holder = new ImageHolder(new BitmapGenerator() {
            @Override
            public Bitmap generate(Context c, Bitmap dest, int w, int h, Rect cacheRect, TransformOptions options) {
                return generate(c, dest, w, h, options);
            }

            @Override
            public Bitmap generate(Context c, Bitmap dest, int w, int h, TransformOptions options) {
                Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
                red.eraseColor(Color.RED);
                return red;
            }
        }, "red");
        EffectPackThumbView view = new EffectPackThumbView(context);
        view.setPackType(packType);
        view.setLabel("Grain");
        view.setImageHolder(holder);
        view.setPressed(pressed);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);
        Bitmap target = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The first draw finds no bitmap yet and starts the load; the view is drawn again below
        // once the holder has one.
        view.draw(new Canvas(target));
        // Polls for up to 200 x 10 ms, two seconds, for the holder's bitmap; if it never appears
        // the loop ends and the pixel checks fail.
        for (int i = 0; i < 200 && holder.getBitmap() == null; i++) {
            Thread.sleep(10);
        }
        // Runs whatever the load posted to the main thread, so the view has the bitmap before the
        // second draw.
        shadowOf(Looper.getMainLooper()).idle();
        view.draw(new Canvas(target));
        return target;
    }

    @Test
    public void packThumbIsCroppedOrFittedWithLabelAndTint() throws InterruptedException {
        // Types 0 and 1 crop to the whole view and lay the label along the bottom.
        Bitmap cropped = drawPackThumb(0, false);
        assertEquals(Color.RED, cropped.getPixel(50, 5));
        // The bottom row is darkened by the label, so its red channel falls below 200.
        assertTrue(Color.red(cropped.getPixel(50, 97)) < 200);

        // Type 4 fits the image inside its padding, 84x42 centered, with no label.
        Bitmap fitted = drawPackThumb(4, false);
        assertEquals(Color.RED, fitted.getPixel(50, 50));
        // The 40x20 image fitted to 84 px wide becomes 84x42, centered vertically from 29 to 71,
        // so y 68 is red and y 20 is empty.
        assertEquals(Color.RED, fitted.getPixel(50, 68));
        assertEquals(0, fitted.getPixel(50, 20));

        Bitmap pressed = drawPackThumb(0, true);
        // Pressing tints the image, changing its color while keeping it fully opaque.
        assertTrue(pressed.getPixel(50, 5) != Color.RED && Color.alpha(pressed.getPixel(50, 5)) == 255);

        // A labelled thumb draws before it has an image holder.
        EffectPackThumbView empty = new EffectPackThumbView(RuntimeEnvironment.getApplication());
        empty.setPackType(1);
        empty.layout(0, 0, 10, 10);
        // Draws with no image holder and no label, and must complete without throwing.
        empty.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
    }
}
