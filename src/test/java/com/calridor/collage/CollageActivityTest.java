/*
 * Runs the collage flow end to end under Robolectric. The start button opens the image selector,
 * whose folders and thumbnails come from the MediaImages provider. Its Done button opens
 * CollageActivity, where the film strip, touch gestures and tool bar change the layout, pan, zoom
 * and replace cells. The editor then either changes one cell or saves the finished collage.
 * Robolectric starts no activity by itself, so each hand-off reads the next started Intent from
 * the sender's shadow and builds the receiving activity from it. Loading and saving finish off the
 * main thread, so tests poll with AppStart.waitFor or settle before asserting.
 */
package com.calridor.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.calridor.express.CalridorExpressActivity;
import com.calridor.express.StartupActivity;
import com.calridor.framework.EditorSession;
import com.calridor.framework.ImageDocument;
import com.calridor.framework.AppStart;

import io.binstream.github.demo.tw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private StartupActivity startup;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Must come before any activity is built, since the selector and the collage read their
        // images through this provider.
        MediaImages.register();
        startup = AppStart.start();
    }

    /** A collage of the images, as another app shares them, once they are loaded. */
    private static CollageActivity openCollage(Uri... uris) throws InterruptedException {
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(uris)));
        // Checks that the manifest routes a shared multi-image intent to CollageActivity, so the
        // test enters by the same route another app would.
        assertEquals(CollageActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo.name);
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, send).setup().get();
        CollageView view = activity.findViewById(R.id.collageView);
        // getImageList stays null until the images have loaded; idling afterwards runs any
        // main-thread work still queued.
        AppStart.waitFor(() -> view.getImageList() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void touch(View view, int action, float x, float y) {
        // A single-pointer event with down and event times of 0 and no meta state, dispatched
        // straight to the view.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** The tool bar's entry at index. */
    private static void tool(CollageActivity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.tools_group_entries)).getChildAt(index).performClick();
    }

    /** Taps the grid's image at position in the selector. */
    private static void pick(CollageSelectorActivity selector, int position) {
        GridView grid = selector.findViewById(R.id.thumbnails);
        // performItemClick needs the row's view, so one is made from the adapter; the position
        // doubles as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void startButtonPicksImagesByFolderAndOpensTheCollage() throws Exception {
        Uri red = MediaImages.insert(app, "Camera", Color.RED, 300, 200);
        Uri blue = MediaImages.insert(app, "Camera", Color.BLUE, 200, 300);
        // Each insert takes the next date, so green, in Screens, is the newest image of all.
        MediaImages.insert(app, "Screens", Color.GREEN, 100, 100);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        startup.findViewById(R.id.startCollage).performClick();
        Intent open = shadowOf(startup).getNextStartedActivity();
        assertEquals(CollageSelectorActivity.class.getName(), open.getComponent().getClassName());

        CollageSelectorActivity selector = Robolectric.buildActivity(CollageSelectorActivity.class, open).setup().get();
        // Folders by their newest image, each folder's images newest first.
        ListView folders = selector.findViewById(R.id.list);
        // Two folders, Camera and Screens; the grid opens on the folder with the newest image,
        // Screens, which holds only green.
        assertEquals(2, folders.getAdapter().getCount());
        GridView grid = selector.findViewById(R.id.thumbnails);
        assertEquals(1, grid.getAdapter().getCount());
        // Folder row 1 is Camera, whose grid shows blue at 0 and red at 1, newest first.
        folders.performItemClick(folders.getAdapter().getView(1, null, folders), 1, 1);
        assertEquals(2, grid.getAdapter().getCount());

        // One image is too few for Done.
        pick(selector, 1);
        assertFalse(selector.findViewById(R.id.go_to_collage).isEnabled());
        pick(selector, 0);
        assertTrue(selector.findViewById(R.id.go_to_collage).isEnabled());
        selector.findViewById(R.id.go_to_collage).performClick();
        // Done finishes the selector and hands the picked uris to CollageActivity in EXTRA_STREAM.
        assertTrue(selector.isFinishing());

        Intent collage = shadowOf(selector).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
        ArrayList<Uri> uris = collage.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The uris follow pick order: red was picked first, from grid position 1, so it comes
        // first.
        assertEquals(red, uris.get(0));
        assertEquals(blue, uris.get(1));
        CollageActivity activity = Robolectric.buildActivity(CollageActivity.class, collage).setup().get();
        CollageView view = activity.findViewById(R.id.collageView);
        AppStart.waitFor(() -> view.getImageList() != null);
        // Two images get a two-cell layout, filled in uri order.
        assertEquals(2, view.getOperation().getLayout().getCells().size());
        assertEquals(Color.RED, view.getImageAt(0).getCurrentBitmap().getPixel(0, 0));
        assertEquals(Color.BLUE, view.getImageAt(1).getCurrentBitmap().getPixel(0, 0));
    }

    @Test
    public void moreThanTenImagesShowTheAlert() throws Exception {
        // All eleven land in one folder, so the grid shows every one of them.
        for (int i = 0; i < 11; i++) {
            MediaImages.insert(app, "Camera", Color.RED, 8, 8);
        }
        CollageSelectorActivity selector = Robolectric.buildActivity(CollageSelectorActivity.class).setup().get();
        for (int i = 0; i < 11; i++) {
            pick(selector, i);
        }
        // The eleventh pick is refused with a toast, and the selected strip keeps ten entries.
        assertEquals("You can pick up to 10 images.", ShadowToast.getTextOfLatestToast());
        assertEquals(10, ((ViewGroup) selector.findViewById(R.id.selected_container)).getChildCount());
    }

    @Test
    public void imagesAddedWhileTheGalleryIsOpenAllShow() throws Exception {
        MediaImages.insert(app, "Camera", Color.RED, 8, 8);
        CollageSelectorActivity selector = Robolectric.buildActivity(CollageSelectorActivity.class).setup().get();
        // Two new images, one in a new folder, before the gallery's refresh runs.
        MediaImages.insert(app, "Camera", Color.BLUE, 8, 8);
        MediaImages.insert(app, "Screens", Color.GREEN, 8, 8);
        // The provider notifies observers on each insert; idling the main looper lets the
        // gallery's refresh run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ListView) selector.findViewById(R.id.list)).getAdapter().getCount());
        // The grid still shows Camera's two images rather than the single green one in Screens,
        // though green is now the newest.
        assertEquals(2, ((GridView) selector.findViewById(R.id.thumbnails)).getAdapter().getCount());
    }

    @Test
    public void filmStripSwitchesLayoutsAndCellsPanZoomAndGetReplaced() throws Exception {
        // At 600 by 100 this image is wider than the cell it will fill, so it can pan sideways.
        Uri wide = MediaImages.insert(app, "Camera", Color.RED, 600, 100);
        Uri blue = MediaImages.insert(app, "Camera", Color.BLUE, 100, 100);
        Uri green = MediaImages.insert(app, "Camera", Color.GREEN, 100, 100);
        CollageActivity activity = openCollage(wide, blue);
        CollageView view = activity.findViewById(R.id.collageView);
        CollageFilmStrip strip = activity.findViewById(R.id.collage_film_strip);
        // One film-strip entry per layout, and the collage opens on layout 0.
        assertEquals(CollageLayouts.getInstance().getLayoutItems().size(), strip.getAdapter().getItemCount());
        assertEquals(0, strip.getSelectedIndex());
        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, strip.getSelectedIndex());
        // Clicking entry 1 puts that very template object into the view's operation.
        assertSame(CollageLayouts.getInstance().getTemplate(1), view.getOperation().getLayout());

        // Cell 0 now spans the width: the wide image pans sideways, but never uncovers the cell.
        float x = view.getWidth() / 2f;
        // A point 20% of the height above the centre, which the hit test assigns to cell 0.
        float y = view.getHeight() / 2f - view.getHeight() * 0.2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        assertEquals(0, view.getActiveCell());
        touch(view, MotionEvent.ACTION_MOVE, x + 30, y);
        CollageItemImage image = view.getImageAt(0);
        // The centre is in cell units, with 0.5 as the middle, so dragging right raises it.
        assertTrue(image.getCenter()[0] > 0.5f);
        // A 5000 px drag goes far past the limit, showing that the pan is clamped.
        touch(view, MotionEvent.ACTION_MOVE, x + 5000, y);
        touch(view, MotionEvent.ACTION_UP, x + 5000, y);
        // Stopped with its left edge on the cell's: the centre is half the image's width in cells.
        assertEquals(image.getZoom() / 2, image.getCenter()[0], 0.01f);

        // A pinch zooms the cell beyond its cover scale.
        float zoom = image.getZoom();
        // The fingers start 60 px apart and end 240 px apart, about the same point.
        pinch(view, x, y, 60, 240);
        assertTrue(image.getZoom() > zoom);

        // Replace: the picker in mode 1 puts one image into the active cell.
        tool(activity, 3);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, pick.getIntExtra("com.calridor.express.extra.collage.gallery.mode", 0));
        CollageSelectorActivity selector = Robolectric.buildActivity(CollageSelectorActivity.class, pick).setup().get();
        // Position 0 is green, Camera's newest image.
        pick(selector, 0);
        selector.findViewById(R.id.go_to_collage).performClick();
        // Done in replace mode starts CollageActivity again, which puts green into the active cell
        // 0 while blue keeps cell 1.
        activity = Robolectric.buildActivity(CollageActivity.class, shadowOf(selector).getNextStartedActivity()).setup().get();
        CollageView replaced = activity.findViewById(R.id.collageView);
        // The replacement loads asynchronously, so the test waits until cell 0 reports green's
        // uri.
        AppStart.waitFor(() -> replaced.getImageAt(0).getUri().equals(green));
        assertEquals(blue, replaced.getImageAt(1).getUri());

        tool(activity, 0);
        // Tool bar entry 0 closes the collage.
        assertTrue(activity.isFinishing());
    }

    /** Two fingers about (x, y) spread from span to span2. */
    private static void pinch(View view, float x, float y, float span, float span2) {
        // The first finger goes down alone, at the left end of the starting span.
        touch(view, MotionEvent.ACTION_DOWN, x - span / 2, y);
        for (int i = 0; i <= 10; i++) {
            // Half the span grows linearly over ten steps: for 60 to 240, step 5 gives (60 + 180 ×
            // 5 / 10) / 2 = 75, so the fingers sit at x ± 75.
            float half = (span + (span2 - span) * i / 10) / 2;
            // Step 0 adds the second finger as ACTION_POINTER_DOWN, with pointer index 1 shifted
            // into the action's index bits; later steps are moves.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            for (int p = 0; p < 2; p++) {
                properties[p].id = p;
                coords[p].x = p == 0 ? x - half : x + half;
                coords[p].y = y;
            }
            // The events are 20 ms apart and carry two pointers with ids 0 and 1, precision 1, and
            // no meta, button, device, edge, source or flag bits.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    /** Runs the main looper, its clock included, until the condition holds, for at most 10 s. */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper clock by 50 ms and sleeps 20 ms of real time so
        // background threads can finish; 500 rounds cap the real wait at 10 s while the looper
        // clock moves up to 25 s.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Test
    public void editedCellComesBackFromTheEditorIntoItsCell() throws Exception {
        CollageActivity activity = openCollage(MediaImages.insert(app, "Camera", Color.RED, 200, 200),
                MediaImages.insert(app, "Camera", Color.BLUE, 200, 200));
        CollageView view = activity.findViewById(R.id.collageView);
        int x = 0;
        // Scans right from the left edge to the first x the hit test assigns to cell 0, then taps
        // 5 px inside it.
        while (view.hitTest(x, view.getHeight() / 2f) != 0) {
            x++;
        }
        touch(view, MotionEvent.ACTION_DOWN, x + 5, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_UP, x + 5, view.getHeight() / 2f);
        // Tool bar entry 2 opens the active cell in the editor, in editing mode 1.
        tool(activity, 2);

        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, edit.getIntExtra("com.calridor.express.extra.editing.mode", 0));
        CalridorExpressActivity editor = Robolectric.buildActivity(CalridorExpressActivity.class, edit).setup().get();
        // The editor's current document is the cell's own image, still red.
        ImageDocument cell = EditorSession.getInstance().getCurrentDocument();
        assertEquals(Color.RED, cell.getCurrentBitmap().getPixel(0, 0));
        Bitmap edited = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        edited.eraseColor(Color.GREEN);
        cell.updateImage(edited);
        // Undo goes back to this cell's own original.
        editor.findViewById(R.id.editor_undo).performClick();
        assertEquals(Color.RED, cell.getCurrentBitmap().getPixel(0, 0));
        cell.updateImage(edited);
        editor.findViewById(R.id.editor_save).performClick();
        // Save finishes the editor, which starts CollageActivity again with the edit.
        assertTrue(editor.isFinishing());

        CollageActivity back = Robolectric.buildActivity(CollageActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        CollageView backView = back.findViewById(R.id.collageView);
        Bitmap shown = backView.getImageAt(0).getCurrentBitmap();
        assertEquals(Color.GREEN, shown.getPixel(0, 0));
        // A width of 120 shows that the edited bitmap replaces the cell's image as it is, not
        // scaled back to the original 200.
        assertEquals(120, shown.getWidth());
        // Only the edited cell changes; cell 1 keeps blue.
        assertEquals(Color.BLUE, backView.getImageAt(1).getCurrentBitmap().getPixel(0, 0));
    }

    @Test
    public void doneShowsTheCollageInTheEditorWhichSavesItAtTheChosenSize() throws Exception {
        CollageActivity activity = openCollage(MediaImages.insert(app, "Camera", Color.RED, 900, 600),
                MediaImages.insert(app, "Camera", Color.BLUE, 300, 300));
        activity.findViewById(R.id.tools_group_done).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        // Done hands the whole collage to the editor under this action.
        assertEquals("com.calridor.action.open.from.collage.finished", open.getAction());

        CalridorExpressActivity editor = Robolectric.buildActivity(CalridorExpressActivity.class, open).setup().get();
        Bitmap shown = EditorSession.getInstance().getCurrentDocument().getCurrentBitmap();
        // Red sits in the left half and blue in the right, each checked at the middle of its half.
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() * 3 / 4, shown.getHeight() / 2));

        editor.findViewById(R.id.editor_save).performClick();
        Dialog sizes = ShadowDialog.getLatestDialog();
        // The medium size yields the 800 by 800 file checked below.
        sizes.findViewById(R.id.medium).performClick();
        sizes.findViewById(R.id.ok_button).performClick();
        // Saving finishes in the background; its toast reads "Saved to " followed by the file
        // path, which the decode below strips off.
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        // The exporter rendered the wide image anew, at its full size, for this output.
        CollageOperationItem collage = (CollageOperationItem) EditorSession.getInstance().getCurrentDocument();
        assertEquals(900, collage.getOperation().getImages().get(0).getArchivedWidth());
        Bitmap saved = BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast().toString().replace("Saved to ", ""));
        assertEquals(800, saved.getWidth());
        assertEquals(800, saved.getHeight());
        // Samples the middles of the left and right halves with loose colour thresholds rather
        // than exact values.
        int left = saved.getPixel(200, 400);
        int right = saved.getPixel(600, 400);
        assertTrue(Color.red(left) > 200 && Color.blue(left) < 60);
        assertTrue(Color.blue(right) > 200 && Color.red(right) < 60);
    }
}
