/*
 * Robolectric tests of the editor's tools on a 120x90 red photo: the Stylize panel, the effect,
 * overlay and border pack tools, pack installs that fail or need Premium, undo, redo, recreate and
 * save. editorWithPhoto, packPanel, install, applied, label and shownPixel are shared with other
 * tests. A step is applied by tapping an entry and waiting until the document holds that many
 * operations. Pack installs run through DownloadService, which the test starts itself. The
 * document comes from EditorSession, so assertions read the same state the editor shows.
 */
package com.calridor.express;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.calridor.billing.subscription.SubscriptionPurchaseActivity;
import com.calridor.express.widget.EffectPackThumbView;
import com.calridor.feeds.ui.PhotoFeedsActivityTest;
import com.calridor.framework.AppSession;
import com.calridor.framework.AppStart;
import com.calridor.framework.DownloadService;
import com.calridor.framework.EditorSession;
import com.calridor.framework.ImageDocument;
import com.calridor.framework.ImageDocumentTest;
import com.calridor.utilities.PreferenceUtils;

import io.binstream.github.demo.tw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import packs.Pack;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
    /** The red photo through the Denim effect: grey 76 times the pattern (70, 100, 170). */
    private static final int DENIM_RED = Color.rgb(20, 29, 50);

    /**
     * Built anew before each test, so every test starts with an empty step list.
     */
    private ActivityController<CalridorExpressActivity> editor;

    @Before
    public void openPhotoInEditor() throws Exception {
        editor = editorWithPhoto();
    }

    /** From the start screen, a 120x90 red photo opened in the editor as the picker's result would. */
    static ActivityController<CalridorExpressActivity> editorWithPhoto() throws Exception {
        // The app is started from the start screen first, so session state exists before the
        // editor opens.
        StartupActivity start = AppStart.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent open = new Intent().setData(ImageDocumentTest.pngFile(start, "photo.png", 120, 90));
        return Robolectric.buildActivity(CalridorExpressActivity.class, open).setup();
    }

    /**
     * Runs main-looper tasks due within 200 ms of simulated time.
     */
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
        // The fourth thumbnail is the last to be rendered, so its bitmap marks the whole row as
        // drawn.
        AppStart.waitFor(() -> ((BitmapDrawable) ((ImageView) thumbnails.getChildAt(3)).getDrawable()).getBitmap() != null);
        return thumbnails;
    }

    /** Taps an item and waits until the document holds that many steps (ApplyEffectsTask). */
    static void applied(View item, int steps) throws Exception {
        item.performClick();
        // Effects are applied in the background, so the operation count is polled rather than read
        // once.
        AppStart.waitFor(() -> EditorSession.getInstance().getCurrentDocument().getOperations().length == steps);
    }

    static int shownPixel(ImageView view) {
        // Pixel (5, 5) is inside the photo, away from any border a pack adds.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
    }

    @Test
    public void stylizeIsAppliedUndoneAndSaved() throws Exception {
        ViewGroup thumbnails = stylizePanel();
        assertEquals(4, thumbnails.getChildCount());
        assertEquals("Denim", thumbnails.getChildAt(3).getContentDescription());
        // The thumbnail already shows the effect on the photo itself, giving the same colour the
        // applied step will.
        assertEquals(DENIM_RED, shownPixel((ImageView) thumbnails.getChildAt(3)));

        ImageDocument document = EditorSession.getInstance().getCurrentDocument();
        applied(thumbnails.getChildAt(3), 1);
        ImageView image = editor.get().findViewById(R.id.editor_image);
        assertEquals(1, document.getOperations().length);
        assertEquals(DENIM_RED, shownPixel(image));
        // The view shows the document's bitmap object itself, so what is shown is the document's
        // current state.
        assertSame(document.getCurrentBitmap(), ((BitmapDrawable) image.getDrawable()).getBitmap());

        editor.get().findViewById(R.id.editor_undo).performClick();
        assertEquals(0, document.getOperations().length);
        // Undo drops the only step and shows the red photo again.
        assertEquals(Color.RED, shownPixel(image));

        applied(thumbnails.getChildAt(3), 1);
        editor.get().findViewById(R.id.tools_group_done).performClick();
        idle();
        // Done closes the panel, so its entries view no longer exists.
        assertNull(editor.get().findViewById(R.id.tools_group_entries));
        editor.get().findViewById(R.id.editor_save).performClick();
        Dialog sizes = ShadowDialog.getLatestDialog();
        sizes.findViewById(R.id.max).performClick();
        sizes.findViewById(R.id.ok_button).performClick();
        idle();
        String path = ShadowToast.getTextOfLatestToast().toString().replace("Saved to ", "");
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved file carries the applied step.
        assertEquals(DENIM_RED, saved.getPixel(5, 5));
    }

    @Test
    public void recreatedEditorKeepsTheStylizePanelAndTheStep() throws Exception {
        applied(stylizePanel().getChildAt(3), 1);
        editor.recreate();

        assertEquals("Stylize", ((TextView) editor.get().findViewById(R.id.tools_group_label)).getText());
        // The panel is rebuilt after recreate; thumbnails() waits for it before the count is
        // checked.
        assertEquals(4, thumbnails().getChildCount());
        ImageDocument document = EditorSession.getInstance().getCurrentDocument();
        assertEquals(1, document.getOperations().length);
        assertEquals(DENIM_RED, shownPixel(editor.get().findViewById(R.id.editor_image)));
    }

    private ViewGroup packPanel(int button) throws Exception {
        return packPanel(editor.get(), button);
    }

    /** Waits for the server's pack list and opens a pack tool's panel from its tool bar button. */
    static ViewGroup packPanel(Activity editor, int button) throws Exception {
        // Pack tools list the server's packs, so the list is awaited before the button is tapped.
        AppStart.waitFor(() -> AppStart.findPack("sticker.bars") != null);
        editor.findViewById(button).performClick();
        idle();
        return editor.findViewById(R.id.tools_group_entries);
    }

    /** Taps a pack and runs the download that the app's pack listener started, as Android would. */
    static void install(View pack) throws Exception {
        pack.performClick();
        // The pack's click starts a download service, which Robolectric records but does not run.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Creating the service and sending it one start command runs the download the way Android
        // would.
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
    }

    static String label(ViewGroup entries, int index) {
        // An entry's content description is the pack name plus a newline and its state, such as
        // Install or Premium.
        return entries.getChildAt(index).getContentDescription().toString();
    }

    @Test
    public void packToolsListTheirKindsPacksAndMarkTheKindVisited() throws Exception {
        int[] buttons = { R.id.editor_effects, R.id.editor_overlays, R.id.editor_borders };
        String[][] labels = { { "Warm\nInstall", "Cold\nPremium" }, { "Light\nPremium", "Haze\nInstall" },
                { "Plain\nInstall", "Gold\nPremium" } };
        String[] visitKeys = { "packs.visit.time.base", "packs.visit.time.light", "packs.visit.time.border" };
        for (int kind = 0; kind < 3; kind++) {
            // Each kind's visit time is reset to 0 and reloaded into Pack, so opening the panel
            // must write a new one.
            PreferenceUtils.getEditor(editor.get()).putLong(visitKeys[kind], 0).commit();
            Pack.loadVisitTimes(editor.get());
            ViewGroup entries = packPanel(buttons[kind]);
            assertTrue(entries.getChildAt(0) instanceof EffectPackThumbView);
            assertArrayEquals(labels[kind], new String[] { label(entries, 0), label(entries, 1) });
            // Each kind lists exactly its own two packs.
            assertEquals(2, entries.getChildCount());
            // Opening a kind's panel stores the current session time as its visit time.
            assertEquals(AppSession.getInstance().getSessionTime(),
                    PreferenceUtils.getPreferences(editor.get()).getLong(visitKeys[kind], -1));
        }
        // The panel left open is the last one opened.
        assertEquals("Borders", ((TextView) editor.get().findViewById(R.id.tools_group_label)).getText());
    }

    @Test
    public void installedPacksApplyEachKindAsOneStepThatUndoesRedoesAndSaves() throws Exception {
        ImageView image = editor.get().findViewById(R.id.editor_image);
        ViewGroup effects = packPanel(R.id.editor_effects);
        install(effects.getChildAt(0));
        // The installed pack adds its items after the pack entries, so the first item is at index
        // 2.
        AppStart.waitFor(() -> effects.getChildCount() == 3);
        assertEquals("Warm", label(effects, 0));
        assertEquals("amber.pxs", label(effects, 2));
        // Red through the amber colour matrix: r / 2 + 120 (rounded), g 60.
        applied(effects.getChildAt(2), 1);
        // 255 / 2 + 120 = 247.5, which rounds to 248, so the red pixel shows as (248, 60, 0).
        assertEquals(Color.rgb(248, 60, 0), shownPixel(image));

        ViewGroup overlays = packPanel(R.id.editor_overlays);
        install(overlays.getChildAt(1));
        AppStart.waitFor(() -> overlays.getChildCount() == 3);
        applied(overlays.getChildAt(2), 2);
        int blended = shownPixel(image);
        // The overlay blends with the effect: the result is neither the effect's colour nor the
        // overlay's own.
        assertNotEquals(Color.rgb(248, 60, 0), blended);
        assertNotEquals(Color.rgb(160, 32, 240), blended);

        ViewGroup borders = packPanel(R.id.editor_borders);
        install(borders.getChildAt(0));
        AppStart.waitFor(() -> borders.getChildCount() == 3);
        // Each kind adds one step, so the border is step 3.
        applied(borders.getChildAt(2), 3);
        Bitmap framed = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(Color.rgb(0, 160, 0), framed.getPixel(1, 1));
        // The border covers only the edge; the center (60, 45) keeps the blended colour.
        assertEquals(blended, framed.getPixel(60, 45));

        editor.get().findViewById(R.id.editor_undo).performClick();
        // Undo removes the border and shows the blended image again.
        assertEquals(blended, shownPixel(image));
        editor.get().findViewById(R.id.editor_redo).performClick();
        assertEquals(3, EditorSession.getInstance().getCurrentDocument().getOperations().length);
        // Redo restores all three steps and the border.
        assertEquals(Color.rgb(0, 160, 0), shownPixel(image));
        editor.get().findViewById(R.id.editor_save).performClick();
        Dialog sizes = ShadowDialog.getLatestDialog();
        sizes.findViewById(R.id.max).performClick();
        sizes.findViewById(R.id.ok_button).performClick();
        idle();
        Bitmap saved = BitmapFactory.decodeFile(ShadowToast.getTextOfLatestToast().toString().replace("Saved to ", ""));
        assertEquals(Color.rgb(0, 160, 0), saved.getPixel(1, 1));
        // Both the border and the blend are in the saved file.
        assertEquals(blended, saved.getPixel(60, 45));
    }

    @Test
    public void aFailedInstallSaysSoAndATapRetries() throws Exception {
        ViewGroup effects = packPanel(R.id.editor_effects);
        // Stopping the server makes the download fail; its address is returned so it can be
        // restored.
        String server = PhotoFeedsActivityTest.stopServer();
        try {
            install(effects.getChildAt(0));
            AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            // Restored even if the wait fails, so later tests reach the server.
            System.setProperty("calridor.server", server);
        }
        assertEquals(editor.get().getString(R.string.pack_download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("Warm\nInstall", label(effects, 0));
        // After a failure the pack is back to not started, and its label still says Install.
        assertFalse(AppStart.findPack("effect.warm").isStarted());

        // A second tap runs a new download, which succeeds now that the server is back.
        install(effects.getChildAt(0));
        AppStart.waitFor(() -> effects.getChildCount() == 3);
        assertEquals("Warm", label(effects, 0));
    }

    @Test
    public void aPremiumPackOpensPremiumAndItsItemsApplyOncePaid() throws Exception {
        // Gold is a Premium pack, so tapping it opens the subscription screen instead of a
        // download.
        packPanel(R.id.editor_borders).getChildAt(1).performClick();
        Intent premium = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(SubscriptionPurchaseActivity.class.getName(), premium.getComponent().getClassName());
        SubscriptionPurchaseActivity screen = Robolectric.buildActivity(SubscriptionPurchaseActivity.class, premium).setup().get();
        idle();
        View subscribe = ((RecyclerView) screen.findViewById(R.id.recycler_subscriptions)).getLayoutManager()
                .findViewByPosition(0).findViewById(R.id.button_subs);
        // Without an approved purchase, this first tap leaves the screen open and the pack still
        // Premium.
        subscribe.performClick();
        idle();
        ViewGroup borders = packPanel(R.id.editor_borders);
        assertEquals("Gold\nPremium", label(borders, 1));

        // The next purchase is approved, so the second tap completes the subscription.
        BillingClient.approveNextPurchase();
        subscribe.performClick();
        idle();
        assertTrue(screen.isFinishing());
        borders = packPanel(R.id.editor_borders);
        // With the subscription, the premium pack becomes installable.
        assertEquals("Gold\nInstall", label(borders, 1));
        install(borders.getChildAt(1));
        // A local copy is needed because borders was reassigned and a lambda can only capture an
        // effectively final variable.
        ViewGroup panel = borders;
        AppStart.waitFor(() -> panel.getChildCount() == 3);
        applied(panel.getChildAt(2), 1);
        assertEquals(Color.rgb(255, 200, 0), shownPixel(editor.get().findViewById(R.id.editor_image)));
    }
}
