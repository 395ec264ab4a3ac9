/*
 * Robolectric tests of the campaign the content server advertises: its entry on the editor's tool
 * bar, the panel that cuts and expands its description, its packs that open their tools, and the
 * winners screen with paged loading and a detail view. setUp starts the app, registers the Picasso
 * provider and writes a 120x90 photo. Every test then opens the editor through openCampaign, whose
 * waits come in a fixed order: first the server's pack list, then the campaign entry. Background
 * loads run on real threads, so AppStart.waitFor polls while idle() moves the main looper's clock.
 */
package com.calridor.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.framework.AppStart;
import com.calridor.framework.ImageDocumentTest;
import com.squareup.picasso.PicassoProvider;

import contentserver.ContentServer;

import io.binstream.github.demo.tw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignTest {
    /**
     * Intent that opens the 120x90 photo in the editor, rebuilt for each test by setUp.
     */
    private Intent open;

    @Before
    public void setUp() throws Exception {
        // The start screen's context is where the photo file is written.
        StartupActivity start = AppStart.start();
        // A device creates the manifest's providers at start; Robolectric does so on first use.
        Robolectric.setupContentProvider(PicassoProvider.class, "io.binstream.github.demo.tw.com.squareup.picasso");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open = new Intent().setData(ImageDocumentTest.pngFile(start, "photo.png", 120, 90));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Opens the editor, waits for the campaign's entry on the tool bar and opens its panel. */
    private ActivityController<CalridorExpressActivity> openCampaign() throws Exception {
        ActivityController<CalridorExpressActivity> editor = Robolectric.buildActivity(CalridorExpressActivity.class, open).setup();
        // The campaign entry only shows after the server's pack list has arrived, so that list is
        // awaited first.
        AppStart.waitFor(() -> AppStart.findPack("border.plain") != null);
        TextView entry = editor.get().findViewById(R.id.editor_campaign);
        // The campaign is loaded in the background; the entry stays hidden until then.
        AppStart.waitFor(() -> entry.getVisibility() == View.VISIBLE);
        assertEquals("Soft light week", entry.getText().toString());
        entry.performClick();
        idle();
        return editor;
    }

    private static void tapLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        idle();
    }

    @Test
    public void campaignPanelCutsItsDescriptionAndOpensItsPacksInTheirTools() throws Exception {
        ActivityController<CalridorExpressActivity> editor = openCampaign();
        assertEquals("Soft light week", ((TextView) editor.get().findViewById(R.id.campaign_name)).getText().toString());
        TextView description = editor.get().findViewById(R.id.campaign_description);
        String cut = description.getText().toString();
        assertTrue(cut, cut.startsWith("This week is all about soft light.") && cut.endsWith("... See More"));
        // The cut description fills exactly three lines, the last one ending with the link.
        assertEquals(3, description.getLineCount());

        tapLink(description);
        String whole = description.getText().toString();
        // Expanded, the link becomes View Less and the text is longer than the cut form.
        assertTrue(whole, whole.endsWith("soft light is the heart of the picture. View Less") && whole.length() > cut.length());
        tapLink(description);
        // A second tap brings back exactly the same cut text, not a re-cut one.
        assertEquals(cut, description.getText().toString());

        // The panel comes back with a recreated editor.
        editor.recreate();
        idle();
        // The panel's state is restored with the activity, so the campaign name shows again
        // without another tap on the entry.
        assertEquals("Soft light week", ((TextView) editor.get().findViewById(R.id.campaign_name)).getText().toString());

        ViewGroup packs = editor.get().findViewById(R.id.campaign_packs);
        assertEquals("Haze", ((TextView) packs.getChildAt(0)).getText().toString());
        // Packs are listed in the campaign's order, not grouped by kind.
        assertEquals("Plain", ((TextView) packs.getChildAt(1)).getText().toString());
        // A pack opens the tool of its kind, with the kind's packs.
        packs.getChildAt(1).performClick();
        idle();
        assertEquals("Borders", ((TextView) editor.get().findViewById(R.id.tools_group_label)).getText().toString());
        ViewGroup entries = editor.get().findViewById(R.id.tools_group_entries);
        // The borders tool lists the Plain pack first, with the Install label still on it.
        assertEquals("Plain\nInstall", entries.getChildAt(0).getContentDescription().toString());
    }

    @Test
    public void winnersLoadTheirSecondPageAndOpenOneOverTheList() throws Exception {
        CalridorExpressActivity editor = openCampaign().get();
        editor.findViewById(R.id.campaign_winners).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        // The winners button starts WinnersActivity; the test builds it from that started intent.
        ActivityController<WinnersActivity> screen = Robolectric.buildActivity(WinnersActivity.class, started).setup();
        WinnersActivity winners = screen.get();
        RecyclerView list = winners.findViewById(R.id.winner_list);
        // The first page holds eight winners.
        AppStart.waitFor(() -> list.getAdapter().getItemCount() == 8);
        idle();

        list.scrollToPosition(7);
        idle();
        // Scrolling to the last row of page one loads the next page, bringing the count to 16.
        AppStart.waitFor(() -> list.getAdapter().getItemCount() == 16);
        list.scrollToPosition(15);
        idle();
        // Row 15 exists only after the scroll, since the layout manager keeps only visible rows.
        View last = list.getLayoutManager().findViewByPosition(15);
        assertEquals("pia", ((TextView) last.findViewById(R.id.submission_user)).getText().toString());
        assertPhoto(Color.rgb(245, 245, 245), last.findViewById(R.id.submission_image));
        // Tapping a row opens its detail in a fragment shown over the list.
        last.performClick();
        idle();

        ViewGroup detail = winners.findViewById(R.id.image_detail_fragment);
        assertEquals("pia", ((TextView) detail.findViewById(R.id.detail_user)).getText().toString());
        assertPhoto(Color.rgb(245, 245, 245), detail.findViewById(R.id.detail_image));

        winners.onBackPressed();
        idle();
        // Back removes only the detail fragment; the loaded pages stay.
        assertEquals(0, detail.getChildCount());
        assertEquals(16, list.getAdapter().getItemCount());

        // A winner that is open when the screen is recreated shows again.
        last.performClick();
        idle();
        // Recreating the screen while a winner is open must bring its detail back.
        screen.recreate();
        idle();
        assertEquals("pia", ((TextView) screen.get().findViewById(R.id.detail_user)).getText().toString());
    }

    /** Waits for the photo that Picasso hands on after a delay on the clock that idle() moves. */
    private static void assertPhoto(int color, ImageView photo) throws InterruptedException {
        // idle() is called inside the polled check because Picasso delivers the bitmap through a
        // delay on the main looper's clock, which only idle() moves.
        AppStart.waitFor(() -> {
            idle();
            return photo.getDrawable() instanceof BitmapDrawable;
        });
        // Pixel (5, 5) is well inside the image, so it reads the photo rather than an edge.
        assertEquals(color, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));
    }

    @Test
    public void noServerMeansNoCampaignEntry() throws Exception {
        // The current server address is kept so the finally block can restore it for later tests.
        String server = System.getProperty(ContentServer.PROPERTY);
        // Port 1 on the loopback address refuses the connection, so the campaign load fails at
        // once.
        System.setProperty(ContentServer.PROPERTY, "http://127.0.0.1:1");
        try {
            CalridorExpressActivity editor = Robolectric.buildActivity(CalridorExpressActivity.class, open).setup().get();
            // The failed load runs on the AsyncTask pool; once no task is active, the result has
            // been posted to the main thread.
            AppStart.waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
            idle();
            // A failed load leaves the entry GONE, so it takes up no space on the tool bar.
            assertEquals(View.GONE, editor.findViewById(R.id.editor_campaign).getVisibility());
        } finally {
            System.setProperty(ContentServer.PROPERTY, server);
        }
    }
}
