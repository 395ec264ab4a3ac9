/*
 * Robolectric tests of the text and sticker tools: texts in two faces are placed, moved, pinched
 * and drawn into the photo, and a sticker is turned and drawn in. Each test opens the 120x90 red
 * photo through ToolsTest.editorWithPhoto, places widgets with synthetic touches on the
 * WidgetImageView, taps Done and waits for the step, then saves at full size. Because the photo is
 * red, green above 200 marks drawn pixels, and lightAround and toImage turn view positions into
 * image positions to measure them.
 */
package com.calridor.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.calridor.express.widget.FitBitmapDrawable;
import com.calridor.express.widget.TransformWidgetsTest;
import com.calridor.express.widget.WidgetImageView;
import com.calridor.framework.AppStart;
import com.calridor.framework.EditorSession;
import com.calridor.framework.ImageDocument;

import core.base.operations.ResizeStep;

import io.binstream.github.demo.tw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextAndStickersTest {
    private ActivityController<CalridorExpressActivity> editor;
    /**
     * The view that shows the photo and receives the touches; its image rect maps view coordinates
     * to the photo.
     */
    private WidgetImageView canvas;

    @Before
    public void openPhotoInEditor() throws Exception {
        editor = ToolsTest.editorWithPhoto();
        canvas = editor.get().findViewById(R.id.editor_image);
    }

    /**
     * Runs main-looper tasks due within 200 ms of simulated time, enough for dialogs and the save
     * to finish.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Taps the panel's Done and waits for the step that draws the widgets in. */
    private ImageDocument done(int steps) throws Exception {
        // Done turns the widgets on the canvas into one document step, which is built in the
        // background, so the step count is polled.
        editor.get().findViewById(R.id.tools_group_done).performClick();
        AppStart.waitFor(() -> EditorSession.getInstance().getCurrentDocument().getOperations().length == steps);
        return EditorSession.getInstance().getCurrentDocument();
    }

    private void touch(int action, float... xy) {
        // The event is dispatched through the view, as a touch would be, and recycled afterwards
        // since it came from obtain.
        MotionEvent event = TransformWidgetsTest.event(action, xy);
        canvas.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags one finger from (x, y) by (dx, dy) in steps of 10 px. */
    private void drag(float x, float y, float dx, float dy) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Steps follow the longer axis: a drag of (-80, -60) makes 8 moves of (-10, -7.5). With no
        // movement the loop is skipped, so nothing is divided by 0.
        int steps = (int) Math.max(Math.abs(dx), Math.abs(dy)) / 10;
        for (int i = 1; i <= steps; i++) {
            touch(MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
        }
        touch(MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** The image coordinates of a point of the canvas that shows the image in shown. */
    private static float[] toImage(float x, float y, RectF shown, Bitmap image) {
        // One factor serves both axes, which holds because the image is shown at its own aspect
        // ratio; a 600 px wide rect over a 120 px image gives 0.2.
        float scale = image.getWidth() / shown.width();
        return new float[] {(x - shown.left) * scale, (y - shown.top) * scale};
    }

    /** The bounds of the light pixels within 15 px of the point. */
    private static Rect lightAround(Bitmap image, float[] point) {
        // Starts inverted, so if no light pixel is found the rect keeps a negative height and any
        // height check fails.
        Rect bounds = new Rect(image.getWidth(), image.getHeight(), -1, -1);
        // The 30x30 window is clipped to the image, so a point near an edge still reads only real
        // pixels.
        for (int y = Math.max(0, (int) point[1] - 15); y < Math.min(image.getHeight(), point[1] + 15); y++) {
            for (int x = Math.max(0, (int) point[0] - 15); x < Math.min(image.getWidth(), point[0] + 15); x++) {
                // On the red photo green is 0, so a green above 200 can only come from what was
                // drawn in.
                if (Color.green(image.getPixel(x, y)) > 200) {
                    // Bounds are inclusive pixel positions, so height() is one less than the
                    // number of rows found.
                    bounds.set(Math.min(bounds.left, x), Math.min(bounds.top, y), Math.max(bounds.right, x), Math.max(bounds.bottom, y));
                }
            }
        }
        return bounds;
    }

    private Bitmap save() {
        editor.get().findViewById(R.id.editor_save).performClick();
        // Max saves at the photo's full size, so image coordinates from toImage match the file.
        ShadowDialog.getLatestDialog().findViewById(R.id.max).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        idle();
        // The toast text is the only place the path appears, so the file is read from what follows
        // the prefix.
        return BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast().toString().replace("Saved to ", ""));
    }

    private void addText(ViewGroup faces, int index, String text) {
        faces.getChildAt(index).performClick();
        // Tapping a face opens a dialog whose view is the text field; the positive button places
        // the text on the canvas.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void textsInTwoFacesAreMovedScaledAndDrawnIn() throws Exception {
        ViewGroup faces = ToolsTest.packPanel(editor.get(), R.id.editor_text);
        assertEquals("Typewriter\nInstall", ToolsTest.label(faces, 0));
        // The entry fetches the font pack's own thumbnail before it is installed.
        AppStart.waitFor(() -> AppStart.findPack("font.typewriter").isThumbnailAvailable());
        ToolsTest.install(faces.getChildAt(0));
        // Once the font is installed the panel grows to nine entries; the install is only over
        // when the pack is no longer started.
        AppStart.waitFor(() -> faces.getChildCount() == 9 && !AppStart.findPack("font.typewriter").isStarted());
        assertEquals("font.typewriter", faces.getChildAt(8).getContentDescription());
        // Waits until the new face's preview has been drawn, so tapping it gives a ready face.
        AppStart.waitFor(() -> ((ImageView) faces.getChildAt(8)).getDrawable() instanceof FitBitmapDrawable);

        RectF shown = canvas.getImageRect();
        float cx = shown.centerX();
        float cy = shown.centerY();
        // Face 2 comes with the app; face 8 is the installed typewriter face.
        addText(faces, 2, "HI");
        // The first text is moved 80 px left and 60 px up, out of the way of the second.
        drag(cx, cy, -80, -60);
        addText(faces, 8, "HI");
        // Two fingers 60 px apart spread to 90: the second text grows by half.
        touch(MotionEvent.ACTION_DOWN, cx - 30, cy);
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 30, cy, cx + 30, cy);
        for (int d = 35; d <= 45; d += 5) {
            // Spans of 70, 80 and 90 px: the fingers end 90 px apart after starting 60 apart.
            touch(MotionEvent.ACTION_MOVE, cx - d, cy, cx + d, cy);
        }
        touch(MotionEvent.ACTION_UP, cx - 45, cy);

        // The photo shrinks in its view: the moved text keeps its place on it.
        canvas.layout(canvas.getLeft(), canvas.getTop(), canvas.getRight(), canvas.getBottom() - canvas.getHeight() / 3);
        RectF smaller = canvas.getImageRect();
        float k = smaller.width() / shown.width();
        Bitmap view = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(view));
        // The moved text's old view point, scaled by k about the image's corner, gives where it
        // must sit in the smaller image rect.
        Rect shrunk = lightAround(view, new float[] {smaller.left + (cx - 80 - shown.left) * k, smaller.top + (cy - 60 - shown.top) * k});
        assertTrue(shrunk.toString(), shrunk.height() > 4);

        // Both texts are drawn in by one step.
        ImageDocument document = done(1);
        // Parcelled, as the document's steps are, the step draws the same faces again.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(document.getOperations()[0], 0);
        parcel.setDataPosition(0);
        ResizeStep copy = parcel.readParcelable(ResizeStep.class.getClassLoader());
        // The parcelled copy, applied to the original bitmap, must give exactly the document's
        // current bitmap.
        assertTrue(copy.apply(editor.get(), document.getOriginalBitmap()).sameAs(document.getCurrentBitmap()));
        Bitmap saved = save();
        Rect moved = lightAround(saved, toImage(cx - 80, cy - 60, shown, saved));
        Rect scaled = lightAround(saved, toImage(cx, cy, shown, saved));
        // Above 8 rows, so a stray pixel cannot pass as the text.
        assertTrue(moved.toString(), moved.height() > 8);
        // The pinched text is 1.5 times as tall as the moved one, within 0.2.
        assertEquals(moved + " " + scaled, 1.5f, scaled.height() / (float) moved.height(), 0.2f);
        assertFalse(Rect.intersects(moved, scaled));
        // Each keeps its face: "HI" in the system face and in the pack's typewriter face differ in shape.
        assertNotEquals(moved.width() / (float) moved.height(), scaled.width() / (float) scaled.height(), 0.15f);

        editor.get().findViewById(R.id.editor_undo).performClick();
        // Undo drops the step, so the photo's center pixel (60, 45) is red again.
        assertEquals(Color.RED, document.getCurrentBitmap().getPixel(60, 45));
    }

    @Test
    public void aStickerIsPlacedTurnedAndDrawnIn() throws Exception {
        ViewGroup stickers = ToolsTest.packPanel(editor.get(), R.id.editor_stickers);
        // The second sticker pack is marked Premium.
        assertEquals("Bars\nPremium", ToolsTest.label(stickers, 1));
        ToolsTest.install(stickers.getChildAt(0));
        // After the install, the panel lists four entries and the shapes pack is no longer
        // started.
        AppStart.waitFor(() -> stickers.getChildCount() == 4 && !AppStart.findPack("sticker.shapes").isStarted());
        assertEquals("square.png", stickers.getChildAt(3).getContentDescription());

        // Tapping the sticker places it on the canvas, at the photo's center, as the pixel checks
        // below show.
        stickers.getChildAt(3).performClick();
        RectF shown = canvas.getImageRect();
        // One finger 100 px right of the 64 px sticker, dragged down 80 px, turns it by 45 degrees.
        drag(shown.centerX() + 100, shown.centerY(), 0, 80);
        // The sticker is drawn in as the only step.
        done(1);
        Bitmap image = save();

        // The blue square now stands on a corner at the photo's center: it reaches further along
        // the axes and no longer fills its corners.
        float half = 32 * image.getWidth() / shown.width();
        int blue = Color.rgb(60, 120, 220);
        int cx = image.getWidth() / 2;
        int cy = image.getHeight() / 2;
        assertEquals(blue, image.getPixel(cx, cy));
        // Turned 45 degrees, the square reaches half times root 2, about 1.41 * half, along the
        // axes, so 1.2 * half is still blue.
        assertEquals(blue, image.getPixel((int) (cx + half * 1.2f), cy));
        // At (0.85, 0.85) times half, the sum 1.7 * half is more than 1.41 * half, so the point
        // lies outside the turned square, on the red photo.
        assertEquals(Color.RED, image.getPixel((int) (cx + half * 0.85f), (int) (cy + half * 0.85f)));
    }
}
