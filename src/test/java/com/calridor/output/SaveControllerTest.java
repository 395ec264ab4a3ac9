/*
 * Tests SaveController with a ServiceHost that saves into a cache subfolder and records the
 * dialogs shown, the bound intents, the saved name and size, and any error. Each test opens a
 * 1200x900 PNG document. The tests then choose a size in the save dialog, enter a custom size on
 * CustomSaveActivity, recover from an out-of-memory failure by retrying smaller, and report a
 * failing step. Saved files are measured by decoding only their bounds.
 */
package com.calridor.output;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.RadioButton;

import app.core.ViewIds;

import com.calridor.framework.ImageDocument;
import com.calridor.framework.ImageDocumentTest;

import core.base.operations.TintStep;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ImageDocument document;
    private ServiceHost host;
    private SaveController controller;

    @Before
    public void openPhoto() throws IOException {
        // 1200x900 offers small 500x375, medium 1024x768 and max; the preview is 427x320.
        document = new ImageDocument(app, ImageDocumentTest.pngFile(app, "photo.png", 1200, 900));
        document.loadImage(app);
        host = new ServiceHost(app, new File(app.getCacheDir(), "saved"));
        controller = new SaveController(host);
        // Killed processes are recorded across the run, so the record is cleared before a test
        // checks wasKilled.
        ShadowProcess.clearKilledProcesses();
        // Robolectric starts with the storage removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static void idle() {
        // Advances the main looper's clock by 200 ms, running everything posted up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    public static int[] fileSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the file header, so width and height come back without
        // decoding any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[] {options.outWidth, options.outHeight};
    }

    @Test
    public void savesSmallChosenInTheDialogThroughTheService() {
        // Option 4 makes the controller ask the host for dialog 5. The test then creates, shows
        // and prepares that dialog itself, as an activity would.
        controller.prepareSave(document, 0, 4);
        assertEquals(Integer.valueOf(5), host.dialogs.get(0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = controller.createDialog(activity, 5);
        dialog.show();
        controller.prepareDialog(5, dialog);
        RadioButton small = dialog.findViewById(ViewIds.small);
        assertEquals("Small (500 * 375)", small.getText().toString());
        // Max starts out checked, and clicking small before ok changes the choice.
        assertTrue(((RadioButton) dialog.findViewById(ViewIds.max)).isChecked());
        small.performClick();
        dialog.findViewById(ViewIds.ok_button).performClick();
        idle();

        // One service binding means a single save attempt.
        assertEquals(1, host.boundIntents.size());
        assertEquals("small", host.savedName);
        assertArrayEquals(new int[] {500, 375}, host.savedSize);
        assertArrayEquals(new int[] {500, 375}, fileSize(controller.getSavedPath()));
        assertTrue(controller.getSavedPath().startsWith(host.getSaveDir()));
        assertNotNull(controller.getMediaUri());
        // The service ended its process on destroy; under Robolectric that is only recorded.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Opens the custom size screen, the save option 3 (custom). */
    private CustomSaveActivity openCustomSave() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host's context becomes a real activity, so the custom-size screen can be started for
        // a result from it.
        host.context = activity;
        controller.prepareSave(document, 0, 3);
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CustomSaveActivity.class, request).setup().get();
    }

    @Test
    public void savesTheCustomSizeShown() {
        CustomSaveActivity custom = openCustomSave();

        EditText width = custom.findViewById(ViewIds.edit_width);
        EditText height = custom.findViewById(ViewIds.edit_height);
        width.requestFocus();
        width.setText("600");
        // Typing 600 sets the height from the 4:3 aspect: 600 * 900 / 1200 = 450.
        assertEquals("450", height.getText().toString());
        // Below the minimum: leaving the field shows the minimum, 100 x 75.
        width.setText("10");
        height.requestFocus();
        // The clamp applies when focus leaves the field. A 100 width gives a 75 height at 4:3.
        assertEquals("100", width.getText().toString());
        assertEquals("75", height.getText().toString());
        custom.findViewById(ViewIds.png).performClick();
        custom.findViewById(ViewIds.ok_button).performClick();

        ShadowActivity result = shadowOf(custom);
        // The result the activity set is passed to the controller, which returns true once it has
        // handled it and saved.
        assertTrue(controller.onCustomSizeResult(17, result.getResultCode(), result.getResultIntent()));
        assertEquals("custom", host.savedName);
        assertArrayEquals(new int[] {100, 75}, host.savedSize);
        assertArrayEquals(new int[] {100, 75}, fileSize(controller.getSavedPath()));
        // Choosing png gives the file a .png extension.
        assertTrue(controller.getSavedPath().endsWith(".png"));
    }

    @Test
    public void leavingTheHeightFieldSavesTheClampedSize() {
        CustomSaveActivity custom = openCustomSave();

        // Below the minimum: leaving the field shows the minimum, 100 x 75, and that is saved.
        EditText height = custom.findViewById(ViewIds.edit_height);
        height.requestFocus();
        height.setText("1");
        // Moving focus to the width field triggers the clamp of the height.
        custom.findViewById(ViewIds.edit_width).requestFocus();
        assertEquals("75", height.getText().toString());
        custom.findViewById(ViewIds.ok_button).performClick();
        Intent result = shadowOf(custom).getResultIntent();
        // Sizes travel as float extras. The width of 100 follows from the height of 75 at 4:3.
        assertEquals(100, result.getFloatExtra("com.calridor.extra.save.output.width", 0), 0);
        assertEquals(75, result.getFloatExtra("com.calridor.extra.save.output.height", 0), 0);
    }

    @Test
    public void retriesSmallerAfterRunningOutOfMemory() {
        document.getOperationStack().add(new TintStep(Color.BLUE));
        // With outOfMemoryLeft at 1, the tint step is set to run out of memory once. The
        // controller then retries at a smaller size, which binds the service a second time.
        TintStep.outOfMemoryLeft = 1;
        controller.prepareSave(document, 0, 0);
        idle();

        assertEquals(2, host.boundIntents.size());
        // The retry size 430x322 keeps about the 4:3 aspect: 430 / 322 ≈ 1.335.
        assertArrayEquals(new int[] {430, 322}, host.savedSize);
        assertArrayEquals(new int[] {430, 322}, fileSize(controller.getSavedPath()));
        assertNull(host.error);
    }

    @Test
    public void failedSaveReachesHostAndErrorDialog() {
        document.getOperationStack().add(new TintStep(0));
        controller.prepareSave(document, 0, 0);
        idle();

        assertNull(host.savedName);
        // The step's failure message must reach the host's error text, and the user must also get
        // dialog 1.
        assertTrue(host.error.contains("test step failed"));
        assertTrue(host.dialogs.contains(1));
    }
}
