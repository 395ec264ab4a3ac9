/*
 * Drives the touch-transform widgets with synthetic MotionEvents and checks the listener calls,
 * corner points, scale and rotation they end in. A single TransformListener appends each callback
 * to a shared StringBuilder, which the tests read and clear. ScaledImageView is checked for
 * one-finger moving, turning outside its touch frame, snapping near an axis and fitting a paged
 * bitmap. TextWidget is checked for two-finger scaling and reset, and TextMeasurer for multi-line
 * width. Events are built per call and recycled right after the handler sees them.
 */
package com.calridor.express.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.calridor.express.util.TextMeasurer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransformWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects callback names in order; tests clear it with setLength(0) between phases.
     */
    private final StringBuilder events = new StringBuilder();

    private final TransformHandler.TransformListener listener = new TransformHandler.TransformListener() {
        public void onScaled(float scale, RectF rect) { events.append("scaled "); }
        public void onRotated(float degree, RectF rect) { events.append("rotated "); }
        public void onTranslated(float dx, float dy, RectF rect) { events.append("moved " + dx + "," + dy + " "); }
        public void onRectUpdated(RectF rect) { events.append("rect "); }
    };

    private static void touch(TransformHandler handler, int action, float... xy) {
        MotionEvent event = event(action, xy);
        handler.onTouchEvent(event);
        // The event is recycled as soon as onTouchEvent returns, so a handler must not keep it.
        event.recycle();
    }

    /** One event; xy holds x, y of each pointer. */
    public static MotionEvent event(int action, float... xy) {
        // Each pointer takes two values, so a trailing odd value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids run from 0 to count-1 in the order given, matching the pointer index
            // encoded in ACTION_POINTER_DOWN.
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Both times are 0, and meta state, button state, device, edge flags, source and flags are
        // all 0, so only the action and the pointers vary between events.
        return MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private ScaledImageView smallImage() {
        ScaledImageView view = new ScaledImageView(context, new RectF(0, 0, 600, 400));
        // The 20x20 bitmap on page 0 is smaller than the minimum touch frame, so the frame rather
        // than the image sets the hit rect.
        view.setPagedBitmap(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), 0);
        view.setListener(listener);
        return view;
    }

    @Test
    public void oneFingerMovesInsideTheFrameAndTurnsOutsideIt() {
        ScaledImageView view = smallImage();
        // The 20 px image at (300,200): its touch frame is MIN_FRAME_SIZE (100) wide, and its hit
        // rect pads it by FRAME_PADDING and 20 more.
        assertEquals(new RectF(250, 150, 350, 250), view.getHitRect());

        touch(view, MotionEvent.ACTION_DOWN, 340, 200);
        touch(view, MotionEvent.ACTION_MOVE, 350, 205);
        touch(view, MotionEvent.ACTION_UP, 350, 205);
        // The start at 340,200 lies inside the hit rect, so the drag moves the image by exactly
        // the finger's 10,5.
        assertEquals("moved 10.0,5.0 ", events.toString());
        // Corners run top-left, bottom-left, bottom-right, top-right as x,y pairs: the 20 px image
        // at 290-310 by 190-210, shifted by 10,5.
        assertArrayEquals(new float[] {300, 195, 300, 215, 320, 215, 320, 195}, view.getCornerPoints(), 0.01f);

        events.setLength(0);
        // After the move the hit rect spans 260-360, so x 410 is outside it and the drag turns the
        // image instead.
        touch(view, MotionEvent.ACTION_DOWN, 410, 205);
        touch(view, MotionEvent.ACTION_MOVE, 410, 225);
        assertEquals("rotated ", events.toString());
    }

    @Test
    public void turningSnapsNearAnAxisOncePerGesture() {
        ScaledImageView view = smallImage();
        // One finger 100 px right of the center: each drag of 10 px down turns by atan(0.1).
        touch(view, MotionEvent.ACTION_DOWN, 400, 200);
        // Ten px down gives atan(0.1), about 5.71 degrees, which is near enough to the axis to
        // show as 0.
        touch(view, MotionEvent.ACTION_MOVE, 400, 210);
        view.getMatrix();
        assertEquals(0f, view.getDisplayRotation(), 0.01f);

        // A further 20 px adds atan(0.2), 11.31 degrees, for 17.02 in total, which is outside the
        // snap window.
        touch(view, MotionEvent.ACTION_MOVE, 400, 230);
        view.getMatrix();
        assertEquals(17.02f, view.getDisplayRotation(), 0.05f);

        // Back inside the window in the same gesture: the latch keeps it unsnapped.
        touch(view, MotionEvent.ACTION_MOVE, 400, 210);
        view.getMatrix();
        assertEquals(5.71f, view.getDisplayRotation(), 0.05f);

        touch(view, MotionEvent.ACTION_UP, 400, 210);
        // A new gesture clears that latch: 1 px more adds atan(0.01) for about 6.28 degrees, which
        // snaps to 0 again.
        touch(view, MotionEvent.ACTION_DOWN, 400, 210);
        touch(view, MotionEvent.ACTION_MOVE, 400, 211);
        view.getMatrix();
        assertEquals(0f, view.getDisplayRotation(), 0.01f);
    }

    @Test
    public void pinchScalesTheTextAndResetUnturnsIt() {
        TextWidget widget = new TextWidget(context, new RectF(0, 0, 400, 400));
        widget.setListener(listener);
        widget.setText("Hello");
        // The width of the text box, from the x of corner 0 to the x of corner 2 (array index 4).
        float width = widget.getCornerPoints()[4] - widget.getCornerPoints()[0];

        touch(widget, MotionEvent.ACTION_DOWN, 150, 200);
        // The second pointer goes down with index 1 in the action bits, 100 px from the first.
        touch(widget, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 250, 200);
        touch(widget, MotionEvent.ACTION_MOVE, 140, 200, 260, 200);
        // Pinching reports only the rect update, with no scaled, rotated or moved call.
        assertEquals("rect ", events.toString());
        // Spreading the fingers from 100 to 120 px multiplies the scale by 1.2.
        assertEquals(1.2f / 400f, widget.getScale(), 1e-6f);
        float[] corners = widget.getCornerPoints();
        assertEquals(width * 1.2f, corners[4] - corners[0], 2f);
        // The text stays centered on the pinch.
        assertEquals(200f, (corners[4] + corners[0]) / 2, 1f);

        TextPaint paint = new TextPaint();
        paint.setTextSize(40);
        // A multi-line string measures as its widest line, here "abcd".
        assertEquals(TextMeasurer.measureWidth("abcd", paint), TextMeasurer.measureWidth("ab\nabcd", paint));
        assertTrue(TextMeasurer.measureWidth("abcd", paint) > TextMeasurer.measureWidth("ab", paint));

        widget.rotateBy(45f);
        assertTrue(widget.getCornerPoints()[0] != corners[0]);
        widget.reset();
        // Reset removes the 45 degree turn but keeps the pinched scale and position, so the
        // corners match those after the pinch.
        assertArrayEquals(corners, widget.getCornerPoints(), 0.01f);
    }

    @Test
    public void pagedBitmapIsFittedAndArranged() {
        ScaledImageView view = new ScaledImageView(context, new RectF(0, 0, 600, 400));
        view.setPagedBitmap(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888), 2);
        // At 0.375 the 800x400 bitmap becomes 300x150.
        assertEquals(0.375f, view.getScale(), 1e-6f);
        assertEquals(2, view.getPageIndex());

        // Of 5 places, index 3 sits two steps (90 x 60 each) up-left of the crop center.
        view.arrangeItems(4, 3);
        // The 300x150 rect is centered on 120,80, which is 2 x 90 left of and 2 x 60 above
        // 300,200.
        assertArrayEquals(new float[] {-30, 5, -30, 155, 270, 155, 270, 5}, view.getCornerPoints(), 0.01f);
    }
}
