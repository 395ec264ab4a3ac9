/*
 * Robolectric tests of the template flow: the start screen opens the template list, which shows
 * server templates online and only those with cached thumbnails offline. Tapping a template
 * downloads its background and overlay, opens the image picker limited to the template's cell
 * count, and then the collage. The list is always reached through openList, which launches the
 * start screen, grants image reading and clicks Templates. Results loaded in the background, such
 * as thumbnails, downloads and decoded images, are polled for with AppStart.waitFor. Later tests
 * also check that a failed download leaves no file, and that the picker opens the collage without
 * a template.
 */
package com.calridor.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.calridor.collage.CollageView;
import com.calridor.collage.MediaImages;
import com.calridor.express.StartupActivity;
import com.calridor.framework.AppStart;
import com.squareup.picasso.PicassoProvider;

import io.binstream.github.demo.tw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // A device creates the manifest's providers at start; Robolectric does so on first use.
        Robolectric.setupContentProvider(PicassoProvider.class, "io.binstream.github.demo.tw.com.squareup.picasso");
    }

    /** The list as the start screen's Templates button opens it. */
    private static TemplateListActivity openList() {
        // AppStart.start returns the launched start screen that the Templates button lives on.
        StartupActivity startup = AppStart.start();
        // The user allows the app to read the device's images.
        shadowOf(startup.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        startup.findViewById(R.id.start_templates).performClick();
        Intent open = shadowOf(startup).getNextStartedActivity();
        // Confirms the button really targets the list before that intent is used to build it.
        assertEquals(TemplateListActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(TemplateListActivity.class, open).setup().get();
    }

    private static ImageView thumbnail(RecyclerView list, int position) {
        // The view holder exists only for laid-out rows; setup() on the activity lays the list out
        // first.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_view);
    }

    private static int pixel(ImageView view) {
        // Compares only the top-left pixel of the bitmap loaded into the view.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void startButtonListsTheTemplatesWithTheServersThumbnails() throws Exception {
        TemplateListActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Online, all three server templates are listed and the internet notice stays hidden.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.internet_group).getVisibility());
        // Thumbnails load asynchronously, so the first and last rows are polled until both have
        // drawables.
        AppStart.waitFor(() -> thumbnail(list, 0).getDrawable() != null && thumbnail(list, 2).getDrawable() != null);
        assertEquals(Color.rgb(233, 30, 99), pixel(thumbnail(list, 0)));
        assertEquals(Color.rgb(76, 175, 80), pixel(thumbnail(list, 2)));
        // Missing thumbnails are cached in the background.
        AppStart.waitFor(() -> TemplateManager.getThumbDir(activity).list().length == 3);
    }

    @Test
    public void offlineOnlyCachedTemplatesAreListedAndNoneShowsTheInternetNotice() throws Exception {
        // A null active network puts the app offline before the list is opened.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TemplateListActivity empty = openList();
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Offline with nothing cached, the list is empty and the internet notice is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.internet_group).getVisibility());

        // Copying trio's thumbnail into the thumbnail cache makes trio the one template that can
        // be listed offline; the source path is relative to the working directory.
        Files.copy(new File("stubs/content/data/template/thumb/trio.png").toPath(),
                new File(TemplateManager.getThumbDir(app), "trio.png").toPath());
        TemplateListActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // One cached template is enough to hide the notice.
        assertEquals(View.GONE, activity.findViewById(R.id.internet_group).getVisibility());
        assertEquals(Color.rgb(33, 150, 243), pixel(thumbnail(list, 0)));
    }

    @Test
    public void tappedTemplateDownloadsAsksForItsCellCountAndShowsTheTemplateCollage() throws Exception {
        // Three images are inserted in the order red, blue, green; the picks below depend on how
        // the grid orders them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaImages.register();
        Uri red = MediaImages.insert(app, "Camera", Color.RED, 40, 40);
        Uri blue = MediaImages.insert(app, "Camera", Color.BLUE, 40, 40);
        MediaImages.insert(app, "Camera", Color.GREEN, 40, 40);

        TemplateListActivity activity = openList();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Row 0 is the duo template, which has two cells.
        View duo = list.findViewHolderForAdapterPosition(0).itemView;
        duo.performClick();
        // The row's spinner shows while the download runs and hides once the picker is started.
        assertEquals(View.VISIBLE, duo.findViewById(R.id.loading_indicator).getVisibility());
        AppStart.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(View.GONE, duo.findViewById(R.id.loading_indicator).getVisibility());
        // Background and overlay are stored under the template id plus ".png" in their own
        // directories.
        assertTrue(new File(TemplateManager.getBackgroundDir(app), "duo.png").exists());
        assertTrue(new File(TemplateManager.getOverlayDir(app), "duo.png").exists());

        // duo has two cells: one image is too few, a third is refused.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplateSelectorActivity.class.getName(), pick.getComponent().getClassName());
        TemplateSelectorActivity selector = Robolectric.buildActivity(TemplateSelectorActivity.class, pick).setup().get();
        GridView grid = selector.findViewById(R.id.thumbnails);
        // Clicks indices 2, 1, 0: after one pick Go is disabled, after two it is enabled, and the
        // third pick is refused, so Go stays enabled.
        for (int i = 2; i >= 0; i--) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            assertEquals(i < 2, selector.findViewById(R.id.go_to_collage).isEnabled());
        }
        // The refusal is reported by a toast naming the cell limit.
        assertEquals("You can pick up to 2 images.", ShadowToast.getTextOfLatestToast());
        selector.findViewById(R.id.go_to_collage).performClick();

        Intent open = shadowOf(selector).getNextStartedActivity();
        assertEquals(TemplateCollageActivity.class.getName(), open.getComponent().getClassName());
        ArrayList<Uri> uris = open.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The picks at grid indices 2 and 1 arrive as red then blue, in the order they were
        // tapped.
        assertEquals(red, uris.get(0));
        assertEquals(blue, uris.get(1));
        TemplateCollageActivity collage = Robolectric.buildActivity(TemplateCollageActivity.class, open).setup().get();
        CollageView view = collage.findViewById(R.id.collageView);
        // Waits until the second cell's bitmap is decoded, so both images are in place before
        // drawing.
        AppStart.waitFor(() -> view.getImageAt(1) != null && view.getImageAt(1).getCurrentBitmap() != null);
        assertEquals("duo", view.getOperation().getLayout().getJson().getString("id"));
        assertEquals(2, view.getOperation().getLayout().getCells().size());

        // The overlay's frame on the edge, the background between the cells, the images in them.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole view into an offscreen bitmap so single pixels can be read.
        view.draw(new Canvas(shown));
        int middle = view.getHeight() / 2;
        int left = 0;
        // Walks right along the middle row until hitTest returns 0; that pixel must be the
        // overlay's frame colour.
        while (view.hitTest(left, middle) != 0) {
            left++;
        }
        assertEquals(Color.rgb(136, 14, 79), shown.getPixel(left, middle));
        // Half the width lies between the two cells and shows the background; a quarter lies
        // inside the first cell and shows red.
        assertEquals(Color.rgb(248, 187, 208), shown.getPixel(view.getWidth() / 2, middle));
        assertEquals(Color.RED, shown.getPixel(view.getWidth() / 4, middle));

        collage.onBackPressed();
        assertTrue(collage.isFinishing());
        // Back only finishes the collage and starts nothing else.
        assertNull(shadowOf(collage).getNextStartedActivity());
    }

    @Test
    public void assetThatIsNoImageFailsAndIsNotKeptAsDownloaded() throws Exception {
        File dir = TemplateManager.getOverlayDir(app);
        boolean[] failed = {false};
        // execute takes the URL and the target directory; the URL points at JSON, not an image, so
        // onFailure must be called.
        new ImageDownloadTask(new ImageDownloadTask.DownloadListener() {
            public void onSuccess() {
            }

            public void onFailure(Error error) {
                failed[0] = true;
            }
        }).execute("http://host/data/packs.json", dir.getAbsolutePath());
        AppStart.waitFor(() -> failed[0]);
        // The failed asset is removed rather than kept as if downloaded.
        assertFalse(new File(dir, "packs.json").exists());
    }

    @Test
    public void pickerWithoutATemplateOpensTheCollageWithThePickedImages() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaImages.register();
        Uri red = MediaImages.insert(app, "Camera", Color.RED, 40, 40);
        Uri blue = MediaImages.insert(app, "Camera", Color.BLUE, 40, 40);
        // Built without an intent, so no template sets the cell count.
        TemplateSelectorActivity selector = Robolectric.buildActivity(TemplateSelectorActivity.class).setup().get();
        GridView grid = selector.findViewById(R.id.thumbnails);
        // Clicks index 1 then 0, which arrive as red then blue.
        for (int i = 1; i >= 0; i--) {
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        }
        selector.findViewById(R.id.go_to_collage).performClick();
        Intent open = shadowOf(selector).getNextStartedActivity();
        assertEquals(TemplateCollageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Arrays.asList(red, blue), open.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }
}
