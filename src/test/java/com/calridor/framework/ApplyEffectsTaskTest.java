/*
 * Checks that ApplyEffectsTask runs a chain of effects on its executor, leaves the caller's bitmap
 * untouched, and reports through its listener. The listener gets onStart, then onResult with the
 * final image, the image after the first step, and a cache flag that the test expects to be true.
 * Two Step processors form the chain: the first returns a fresh red copy, and the second paints
 * pixel (0,0) blue on whatever bitmap it receives.
 */
package com.calridor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import app.core.packs.effects.EffectHost;
import app.core.packs.effects.EffectProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ApplyEffectsTaskTest {
    /**
     * The listener writes these fields. result also serves as the completion signal that waitFor
     * polls.
     */
    private boolean started;
    private Bitmap result, firstStep;
    private boolean forCache;

    @Test
    public void runsTheChainOnACopyAndReportsEachStep() throws Exception {
        Bitmap input = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        input.eraseColor(Color.BLACK);
        // The first effect makes a new red bitmap, the second marks one pixel in place.
        EffectProcessor[] chain = { new Step(true), new Step(false) };
        ApplyEffectsTask task = new ApplyEffectsTask(chain, true, true);
        task.setListener(new ApplyEffectsTask.EffectsResultListener() {
            @Override
            public void onStart() {
                started = true;
            }

            @Override
            public void onResult(Bitmap resultBitmap, Bitmap firstStepBitmap, boolean cache) {
                result = resultBitmap;
                firstStep = firstStepBitmap;
                forCache = cache;
            }
        });

        task.executeOnExecutor(ApplyEffectsTask.EXECUTOR, input);
        // waitFor keeps draining the main looper until onResult has set result.
        AppStart.waitFor(() -> result != null);

        assertTrue(started && forCache);
        // Trace: the black input goes to fill, which returns a new red bitmap. mark then sets
        // (0,0) blue on that bitmap, so the result is red with a blue corner, shown here and by
        // the red pixel at (2,2). firstStep being all red means the mark step did not write into
        // the first-step image. The input still being black means the chain never touched it.
        assertEquals(Color.BLUE, result.getPixel(0, 0));
        assertEquals(Color.RED, result.getPixel(2, 2));
        assertEquals(Color.RED, firstStep.getPixel(0, 0));
        assertEquals(Color.BLACK, input.getPixel(0, 0));
    }

    private static class Step implements EffectProcessor {
        private final boolean fill;

        Step(boolean fill) {
            this.fill = fill;
        }

        @Override
        public String getName() {
            return fill ? "fill" : "mark";
        }

        @Override
        public Bitmap process(Context context, Bitmap image) {
            if (fill) {
                Bitmap red = image.copy(Bitmap.Config.ARGB_8888, true);
                red.eraseColor(Color.RED);
                return red;
            }
            image.setPixel(0, 0, Color.BLUE);
            return image;
        }

        @Override
        public Bitmap apply(EffectHost host, Bitmap image) {
            // apply only forwards the host's context to process.
            return process(host.getContext(), image);
        }
    }
}
