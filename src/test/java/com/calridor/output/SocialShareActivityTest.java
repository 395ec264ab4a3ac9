/*
 * Robolectric tests of sharing a saved photo from the editor. Each test starts from an editor that
 * has opened a 1200×900 PNG and saved it. The share helper clicks Share, picks one entry in the
 * chooser dialog and returns the intent the editor started. Tests then build SocialShareActivity
 * from that intent and check its screen, the toasts, whether it finishes, and the local broadcast
 * sent after posting. Chooser index 0 leads to Facebook, 1 to Twitter, and 2 to a system chooser.
 */
package com.calridor.output;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calridor.express.CalridorExpressActivity;
import com.calridor.framework.ImageDocumentTest;
import com.calridor.utilities.SizePrefs;

import io.binstream.github.demo.tw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SocialShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private CalridorExpressActivity editor;

    /**
     * Advances the main looper by 200 ms so that posted and delayed work, such as the save and the
     * post, runs before the asserts.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** An editor that has saved its photo, the Share button shown only after the save. */
    @Before
    public void saveInEditor() throws IOException {
        // Saving needs mounted external storage, and the default size is pinned to 0 so the saved
        // output does not depend on earlier tests.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SizePrefs.setDefaultSize(app, 0);
        Intent open = new Intent().setData(ImageDocumentTest.pngFile(app, "photo.png", 1200, 900));
        editor = Robolectric.buildActivity(CalridorExpressActivity.class, open).setup().get();
        // Share must stay hidden until a save has produced a file.
        assertEquals(View.GONE, editor.findViewById(R.id.editor_share).getVisibility());
        editor.findViewById(R.id.editor_save).performClick();
        idle();
    }

    /** Picks a client in the editor's Share chooser and returns what it started. */
    private Intent share(int client) {
        editor.findViewById(R.id.editor_share).performClick();
        // The item index picks the client: 0 Facebook, 1 Twitter, 2 other apps.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(client);
        return shadowOf(editor).getNextStartedActivity();
    }

    private static SocialShareActivity open(Intent intent) {
        return Robolectric.buildActivity(SocialShareActivity.class, intent).setup().get();
    }

    @Test
    public void twitterPostFromTheScreenIsBroadcast() {
        final List<Intent> received = new ArrayList<>();
        // The receiver is registered before sharing so the completion broadcast cannot be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("ACTION_SOCIAL_SHARE_COMPLETE"));
        Intent intent = share(1);
        // EXTRA_MEDIA_URI carries a plain file path, so it is checked with File rather than parsed
        // as a Uri.
        assertTrue(new File(intent.getStringExtra("EXTRA_MEDIA_URI")).isFile());
        SocialShareActivity screen = open(intent);
        assertEquals("Twitter", ((TextView) screen.findViewById(R.id.share_title)).getText().toString());
        assertNotNull(((ImageView) screen.findViewById(R.id.thumbnail)).getDrawable());
        EditText text = screen.findViewById(R.id.text);
        assertEquals("Made with Calridor Express #", text.getText().toString());
        text.setText("Hello");
        // With "Hello", five characters long, typed in, the counter reads 105.
        assertEquals("105", ((TextView) screen.findViewById(R.id.countDown)).getText().toString());

        screen.findViewById(R.id.post).performClick();
        idle();
        assertEquals("Posted on Twitter.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Exactly one completion broadcast, naming Twitter and reporting success.
        assertEquals(1, received.size());
        assertEquals("Twitter", received.get(0).getStringExtra("EXTRA_DESTINATION"));
        assertTrue(received.get(0).getBooleanExtra("EXTRA_SUCCESS", false));
    }

    @Test
    public void facebookPostsAtOnceAndOtherAppsGetTheContentUri() throws IOException {
        // Index 2 starts a chooser whose EXTRA_INTENT is the ACTION_SEND; its stream must be a
        // content Uri, not a file path.
        Intent send = share(2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Facebook needs no Post click: idling alone posts and finishes the screen.
        SocialShareActivity facebook = open(share(0));
        idle();
        assertEquals("Posted on Facebook.", ShadowToast.getTextOfLatestToast());
        assertTrue(facebook.isFinishing());

        // A file that is no image posts no photo.
        File notImage = new File(app.getCacheDir(), "note.png");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not an image".getBytes());
        }
        // Replacing the path with one to a non-image file makes the post fail with an error toast.
        open(share(0).putExtra("EXTRA_MEDIA_URI", notImage.getPath()));
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not post on Facebook."));
    }

    @Test
    public void postingOfflineAsksToCheckTheNetwork() {
        // A null active network makes the device look offline; the screen then stays open so the
        // user can retry.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SocialShareActivity screen = open(share(1));
        screen.findViewById(R.id.post).performClick();
        idle();
        assertEquals("Please check your network connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
