/*
 * Robolectric tests that drive the editor as a user does: opening a photo from the start screen,
 * saving it at a chosen size, editing for another app that asked for a result, and showing an
 * interstitial on save until ads are bought off. Each test builds real activities and taps real
 * views. Background work is flushed with idle(), which moves the main looper's simulated clock, so
 * assertions on toasts, files and started intents always come after an idle() call. The photo is a
 * fresh 1200x900 PNG written before every test, and EditorSession and
 * CalridorExpressActivity.getInstance() are the shared state the assertions read back.
 */
package com.calridor.express;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.calridor.output.SaveControllerTest.fileSize;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.calridor.billing.ads.AdsPurchaseActivity;
import com.calridor.framework.EditorSession;
import com.calridor.framework.ImageDocumentTest;
import com.calridor.utilities.SizePrefs;
import com.smaato.soma.interstitial.InterstitialActivity;

import io.binstream.github.demo.tw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalridorExpressActivityTest {
    /**
     * The application whose content resolver and package manager serve the photo, the caller's
     * output stream and the intent resolution.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Uri photo;

    @Before
    public void setUp() throws IOException {
        // Rewritten before each test, so the editor and the saved file sizes always start from a
        // 1200x900 image.
        photo = ImageDocumentTest.pngFile(app, "photo.png", 1200, 900);
        // Saving writes to external storage, so it is marked mounted before any test reaches a
        // save.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Runs every main-looper task due within the next 200 ms of simulated time; the save and its
     * toast complete within that window.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static CalridorExpressActivity openEditor(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist and the
        // photo is loaded when this returns.
        return Robolectric.buildActivity(CalridorExpressActivity.class, intent).setup().get();
    }

    @Test
    public void startButtonOpensThePickedPhotoInTheEditor() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.findViewById(R.id.start_edit).performClick();
        ShadowActivity shadow = shadowOf(startup);
        // The start button launches the system picker for a result; the action is checked before
        // receiveResult hands back the photo URI as the picker would.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        // Picking the photo makes the start screen launch the editor with an intent that carries
        // the photo's URI.
        CalridorExpressActivity editor = openEditor(shadow.getNextStartedActivity());
        assertSame(editor, CalridorExpressActivity.getInstance());
        // The document keeps the photo at its full 1200x900 size, not the size of the view that
        // shows it.
        assertArrayEquals(new int[] {1200, 900}, EditorSession.getInstance().getCurrentDocument().getSize());
        ImageView image = editor.findViewById(R.id.editor_image);
        // The view shows the document's own bitmap object, not a copy, so later edits to the
        // document appear on screen.
        assertSame(EditorSession.getInstance().getCurrentDocument().getCurrentBitmap(),
                ((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void saveWritesTheChosenSizeAndShowsThePath() {
        CalridorExpressActivity editor = openEditor(new Intent().setData(photo));
        editor.findViewById(R.id.editor_save).performClick();
        Dialog sizes = ShadowDialog.getLatestDialog();
        sizes.findViewById(R.id.small).performClick();
        sizes.findViewById(R.id.ok_button).performClick();
        idle();

        // The toast text is the only place the saved file's path appears, so it is cut out after
        // the fixed prefix.
        String path = ShadowToast.getTextOfLatestToast().toString().replace("Saved to ", "");
        assertTrue(new File(path).exists());
        // Small keeps the aspect ratio: 1200x900 scaled to a width of 500 gives 900 * 500 / 1200 =
        // 375.
        assertArrayEquals(new int[] {500, 375}, fileSize(path));
    }

    /** EditActivity started for a result by another app, with the editor it opened. */
    private ActivityController<EditActivity> editForResult(Uri output) {
        Intent request = new Intent(Intent.ACTION_EDIT).setDataAndType(photo, "image/png")
                .putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Confirms that the manifest routes an ACTION_EDIT request for a PNG to EditActivity, just
        // as it would for another app.
        assertEquals(EditActivity.class.getName(),
                app.getPackageManager().resolveActivity(request, 0).activityInfo.name);
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class, request).create();
        // Set between create and start, so EditActivity sees a calling app by the time it starts
        // the editor.
        shadowOf(edit.get()).setCallingActivity(new ComponentName("com.example.caller", "com.example.caller.Main"));
        edit.start().resume();
        return edit;
    }

    @Test
    public void editForAnotherAppHandsBackTheImageOrCancels() {
        // Saved at the default size, max; the caller's output gets the image.
        SizePrefs.setDefaultSize(app, 2);
        Uri output = Uri.parse("content://com.example.caller/edited.png");
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Writes made through the content resolver to the caller's URI land in this buffer, where
        // the saved image is decoded from.
        shadowOf(app.getContentResolver()).registerOutputStream(output, written);
        ActivityController<EditActivity> edit = editForResult(output);
        CalridorExpressActivity editor = openEditor(shadowOf(edit.get()).getNextStartedActivity());
        // Pausing and stopping puts EditActivity behind the editor; restart() brings it back so it
        // can read what the editor handed back.
        edit.pause().stop();
        editor.findViewById(R.id.editor_save).performClick();
        idle();
        assertTrue(editor.isFinishing());
        edit.restart();

        ShadowActivity caller = shadowOf(edit.get());
        assertEquals(Activity.RESULT_OK, caller.getResultCode());
        assertEquals(output, caller.getResultIntent().getData());
        byte[] bytes = written.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        // 1200 is the photo's full width, so default size 2 wrote the image at full size.
        assertEquals(1200, options.outWidth);
        assertTrue(edit.get().isFinishing());

        // Leaving the editor without saving hands back a cancel.
        edit = editForResult(null);
        editor = openEditor(shadowOf(edit.get()).getNextStartedActivity());
        edit.pause().stop();
        // Leaving the editor with back rather than save must still give the caller an answer.
        editor.onBackPressed();
        edit.restart();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit.get()).getResultCode());
        // The static output URI is cleared once the result has been handed back, so it never
        // carries over to the next request.
        assertNull(EditActivity.outputUri);
    }

    @Test
    public void saveShowsTheInterstitialUntilAdsAreRemoved() {
        // With a default size stored, the save runs straight away and never shows the size dialog.
        SizePrefs.setDefaultSize(app, 0);
        CalridorExpressActivity editor = openEditor(new Intent().setData(photo));
        editor.findViewById(R.id.editor_save).performClick();
        idle();
        // The save starts the interstitial as a separate activity on top of the editor.
        Intent ad = shadowOf(editor).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), ad.getComponent().getClassName());
        InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class, ad).setup().get();
        interstitial.onBackPressed();
        assertTrue(interstitial.isFinishing());
        // Closing the ad leaves the editor open, and the save has already finished by then.
        assertFalse(editor.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Saved to "));

        // Remove ads bought from the start screen: the next save shows none.
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        startup.findViewById(R.id.start_remove_ads).performClick();
        AdsPurchaseActivity purchase = Robolectric.buildActivity(AdsPurchaseActivity.class,
                shadowOf(startup).getNextStartedActivity()).setup().get();
        idle();
        // The next purchase is approved before the buy button is tapped, so the purchase completes
        // and ads are removed.
        BillingClient.approveNextPurchase();
        purchase.findViewById(R.id.button_buy).performClick();
        idle();
        editor.findViewById(R.id.editor_save).performClick();
        idle();
        // No interstitial follows this save, only the toast.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
