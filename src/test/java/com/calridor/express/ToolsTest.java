package com.calridor.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.framework.AppStart;
import com.calridor.framework.EditorSession;
import com.calridor.framework.ImageDocument;
import com.calridor.framework.ImageDocumentTest;

import io.binstream.github.demo.tw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
    /** The red photo through the Denim effect: grey 76 times the pattern (70, 100, 170). */
    private static final int DENIM_RED = Color.rgb(20, 29, 50);

    private ActivityController<CalridorExpressActivity> editor;

    @Before
    public void openPhotoInEditor() throws Exception {
        StartupActivity start = AppStart.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent open = new Intent().setData(ImageDocumentTest.pngFile(start, "photo.png", 120, 90));
        editor = Robolectric.buildActivity(CalridorExpressActivity.class, open).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Opens the Stylize panel, waits for its thumbnails and returns them. */
    private ViewGroup stylizePanel() throws Exception {
        editor.get().findViewById(R.id.editor_stylize).performClick();
        idle();
        return thumbnails();
    }

    private ViewGroup thumbnails() throws Exception {
        ViewGroup thumbnails = editor.get().findViewById(R.id.tools_group_entries);
        AppStart.waitFor(() -> ((BitmapDrawable) ((ImageView) thumbnails.getChildAt(3)).getDrawable()).getBitmap() != null);
        return thumbnails;
    }

    private static int shownPixel(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void stylizeIsAppliedUndoneAndSaved() throws Exception {
        ViewGroup thumbnails = stylizePanel();
        assertEquals(4, thumbnails.getChildCount());
        assertEquals("Denim", thumbnails.getChildAt(3).getContentDescription());
        assertEquals(DENIM_RED, shownPixel((ImageView) thumbnails.getChildAt(3)));

        thumbnails.getChildAt(3).performClick();
        ImageDocument document = EditorSession.getInstance().getCurrentDocument();
        ImageView image = editor.get().findViewById(R.id.editor_image);
        assertEquals(1, document.getOperations().length);
        assertEquals(DENIM_RED, shownPixel(image));
        assertSame(document.getCurrentBitmap(), ((BitmapDrawable) image.getDrawable()).getBitmap());

        editor.get().findViewById(R.id.editor_undo).performClick();
        assertEquals(0, document.getOperations().length);
        assertEquals(Color.RED, shownPixel(image));

        thumbnails.getChildAt(3).performClick();
        editor.get().findViewById(R.id.tools_group_done).performClick();
        idle();
        assertNull(editor.get().findViewById(R.id.tools_group_entries));
        editor.get().findViewById(R.id.editor_save).performClick();
        Dialog sizes = ShadowDialog.getLatestDialog();
        sizes.findViewById(R.id.max).performClick();
        sizes.findViewById(R.id.ok_button).performClick();
        idle();
        String path = ShadowToast.getTextOfLatestToast().toString().replace("Saved to ", "");
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(DENIM_RED, saved.getPixel(5, 5));
    }

    @Test
    public void recreatedEditorKeepsTheStylizePanelAndTheStep() throws Exception {
        stylizePanel().getChildAt(3).performClick();
        editor.recreate();

        assertEquals("Stylize", ((TextView) editor.get().findViewById(R.id.tools_group_label)).getText());
        assertEquals(4, thumbnails().getChildCount());
        ImageDocument document = EditorSession.getInstance().getCurrentDocument();
        assertEquals(1, document.getOperations().length);
        assertEquals(DENIM_RED, shownPixel(editor.get().findViewById(R.id.editor_image)));
    }
}
