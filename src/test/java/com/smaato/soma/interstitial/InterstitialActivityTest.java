/*
 * Shows an interstitial through MultiFormatInterstitial and builds InterstitialActivity from the
 * intent that show starts. It then checks the layout, the close button image, the fullscreen flag
 * and the order of the listener's events. showInterstitial loads a banner, idles the main looper
 * so that loading finishes, calls show and captures the started activity. showsItsWord is public
 * so that other tests can check close images the same way.
 */
package com.smaato.soma.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.ImageView;

import com.smaato.soma.multiadformat.MultiFormatInterstitial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InterstitialActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test gets a fresh listener, and its events list is compared in full.
     */
    private final RecordingAdListener listener = new RecordingAdListener();

    private ActivityController<InterstitialActivity> showInterstitial() {
        MultiFormatInterstitial interstitial = new MultiFormatInterstitial(app);
        interstitial.setAdListener(listener);
        interstitial.asyncLoadNewBanner();
        // Idling lets the load finish before show is called.
        shadowOf(Looper.getMainLooper()).idle();
        interstitial.show();
        Intent started = shadowOf(app).getNextStartedActivity();
        // setup runs create through resume, so "shown" is already recorded before the asserts.
        return Robolectric.buildActivity(InterstitialActivity.class, started).setup();
    }

    /**
     * A close image shows its word when its middle row, drawn as the button draws it (colour
     * filter included), holds both the solid shape and the word cut out of it.
     */
    public static boolean showsItsWord(ImageView button) {
        Drawable image = button.getDrawable();
        int width = image.getIntrinsicWidth();
        int height = image.getIntrinsicHeight();
        // ARGB_8888 keeps the alpha channel that the row check reads.
        Bitmap drawn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Bounds must be set before drawing, because a drawable with empty bounds draws nothing.
        image.setBounds(0, 0, width, height);
        image.draw(new Canvas(drawn));
        boolean shape = false;
        boolean word = false;
        for (int x = 0; x < width; x++) {
            // The top byte of the ARGB pixel is alpha, and the unsigned shift keeps it in 0..255;
            // for example, 0xFF202020 >>> 24 is 255.
            int alpha = drawn.getPixel(x, height / 2) >>> 24;
            // 255 counts as solid shape and 0 as a cut-out; partly transparent edge pixels count
            // as neither.
            shape |= alpha == 255;
            word |= alpha == 0;
        }
        return shape && word;
    }

    @Test
    public void showsTheBannerFullScreenAndReportsShowExpandAndClose() {
        ActivityController<InterstitialActivity> controller = showInterstitial();
        InterstitialActivity activity = controller.get();
        // The banner sits at index 0, with the close button above it at index 1.
        assertTrue(activity.getRootLayout().getChildAt(0) instanceof InterstitialBannerView);
        assertSame(activity.closeButton, activity.getRootLayout().getChildAt(1));
        assertTrue(showsItsWord(activity.closeButton));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(Arrays.asList("loaded", "shown"), listener.events);

        // Clicking the banner adds "expanded"; the full list, ending in "closed", is checked after
        // destroy.
        activity.getRootLayout().getChildAt(0).performClick();
        activity.closeButton.performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("loaded", "shown", "expanded", "closed"), listener.events);
    }

    @Test
    public void backPressReportsCloseOnceThoughTheScreenIsThenDestroyed() {
        ActivityController<InterstitialActivity> controller = showInterstitial();
        // Back press followed by destroy leaves a single "closed", so the destroy after the back
        // press does not report again.
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("loaded", "shown", "closed"), listener.events);
    }

    @Test
    public void closesItselfWithoutACachedBanner() {
        // Built without the interstitial's intent, the activity has no cached banner, so it
        // finishes during setup and adds no views.
        InterstitialActivity activity = Robolectric.buildActivity(InterstitialActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(0, activity.getRootLayout().getChildCount());
    }
}
