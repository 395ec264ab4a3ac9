/*
 * Drives CarouselGestureDetector directly with synthetic events on a HorizontalScrollView whose
 * images the test lays out itself. A tap opens the click URL with ACTION_VIEW, but only once a URL
 * is set. A fling snaps the scroll to the start of an image, chosen by the fling's direction.
 */
package com.smaato.soma.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarouselGestureDetectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final HorizontalScrollView scrollView = new HorizontalScrollView(app);
    private final List<ImageView> images = new ArrayList<>();
    /**
     * The images list is shared with the detector; the fling test fills it after construction, and
     * the detector sees the added images.
     */
    private final CarouselGestureDetector detector = new CarouselGestureDetector(app, scrollView, images);

    private static MotionEvent at(float x) {
        // The events differ only in x; y stays at 10.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0);
    }

    @Test
    public void tapOpensTheClickUrlOnlyOnceOneIsSet() {
        // No click URL is set yet, so a tap starts nothing.
        detector.onSingleTapUp(at(10));
        assertNull(shadowOf(app).getNextStartedActivity());

        detector.setClickUrl("https://ads.example/landing");
        detector.onSingleTapUp(at(10));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://ads.example/landing", opened.getDataString());
    }

    @Test
    public void flingSnapsToTheFirstOrSecondVisibleImage() {
        // five 60px images in a 100px carousel, scrolled so that images 2 (120-180) and 3 show
        LinearLayout row = new LinearLayout(app);
        for (int i = 0; i < 5; i++) {
            ImageView image = new ImageView(app);
            row.addView(image, new LinearLayout.LayoutParams(60, 60));
            images.add(image);
        }
        scrollView.addView(row);
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 100, 60);

        // A scroll of 130 leaves image 2 (120–180) partly cut off on the left, with image 3
        // (180–240) next to it.
        scrollView.scrollTo(130, 0);
        // Dragging from 50 to 10 with negative velocity moves the content left, and it snaps to
        // image 3's start at 180.
        detector.onFling(at(50), at(10), -1000, 0);
        assertEquals(180, scrollView.getScrollX());

        scrollView.scrollTo(130, 0);
        // The opposite fling snaps back to image 2's start at 120.
        detector.onFling(at(10), at(50), 1000, 0);
        assertEquals(120, scrollView.getScrollX());
    }
}
