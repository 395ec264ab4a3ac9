/*
 * Walks through OAuth sign-in from the start screen against the stub server. The sign-in entry
 * starts PXLoginWebActivity, which hands off to the browser. The test follows the login page's
 * redirect by hand and feeds the returned Uri to a new instance of that activity. Further tests
 * check that the user survives a new start, that the profile page opens in the browser, and that
 * log-out resets the entry. They also check that an incomplete profile form is shown, that a
 * failed send leaves the profile unchanged, and that a complete profile stops the form from
 * returning.
 */
package com.calridor.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calridor.express.StartupActivity;
import com.calridor.feeds.ui.PhotoFeedsActivityTest;
import com.calridor.framework.AppStart;

import io.binstream.github.demo.tw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** Signs in from the start screen, as the browser and the sign-in page do it. */
    private static StartupActivity signIn() throws Exception {
        // Clearing the instance makes the next start build a fresh manager from stored state, as a
        // new process would. Resetting the toasts ensures the wait below sees only this sign-in's
        // toast.
        OAuthManager.instance = null;
        ShadowToast.reset();
        StartupActivity start = AppStart.start();
        start.findViewById(R.id.start_sign_in).performClick();
        PXLoginWebActivity login = Robolectric.buildActivity(PXLoginWebActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // The login activity finishes at once after starting the browser intent.
        assertTrue(login.isFinishing());

        // The browser opens the login page, which redirects to the app.
        Intent page = shadowOf(login).getNextStartedActivity();
        HttpURLConnection connection = (HttpURLConnection) new URL(page.getDataString()).openConnection();
        // Redirects are not followed, so the Location header pointing back into the app can be
        // read.
        connection.setInstanceFollowRedirects(false);
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location")));
        // The redirect Uri must resolve through the manifest to PXLoginWebActivity, just as the
        // browser's request would.
        assertEquals(PXLoginWebActivity.class.getName(),
                start.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        // A second instance takes the redirect and completes sign-in in the background. The
        // signed-in toast is the signal that it is done.
        Robolectric.buildActivity(PXLoginWebActivity.class, back).setup();
        AppStart.waitFor(() -> "Signed in as Dana Reyes".equals(ShadowToast.getTextOfLatestToast()));
        return start;
    }

    private static String entry(StartupActivity start) {
        // Once signed in, the sign-in entry shows the user's name instead of "Sign in".
        return ((TextView) start.findViewById(R.id.start_sign_in)).getText().toString();
    }

    /** Taps Profile and reads the page that the browser opens. */
    private static String profilePage(StartupActivity start) throws Exception {
        start.findViewById(R.id.start_profile).performClick();
        Intent profile = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, profile.getAction());
        // The page is fetched over HTTP as a browser would, and its bytes are read as UTF-8.
        try (InputStream in = new URL(profile.getDataString()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void signedInEntryOpensTheProfileAndLogsOut() throws Exception {
        StartupActivity start = signIn();
        assertEquals("Signed in as Dana Reyes", entry(start));

        // A new start keeps the user.
        OAuthManager.instance = null;
        start = AppStart.start();
        assertEquals("Signed in as Dana Reyes", entry(start));
        assertTrue(profilePage(start).contains("name: Dana Reyes"));

        start.findViewById(R.id.start_log_out).performClick();
        assertEquals("Sign in", entry(start));
        assertEquals(View.GONE, start.findViewById(R.id.start_profile).getVisibility());
        // Clearing the instance and starting again proves the log-out was stored, not only shown.
        OAuthManager.instance = null;
        assertEquals("Sign in", entry(AppStart.start()));
    }

    private static AlertDialog fillForm() {
        // The profile form is the latest alert dialog; signIn is expected to have opened it.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        ((EditText) form.findViewById(R.id.profile_gender)).setText("female");
        ((EditText) form.findViewById(R.id.profile_birthdate)).setText("1990-04-02");
        return form;
    }

    @Test
    public void incompleteProfileIsAskedForAndSent() throws Exception {
        // A stopped server leaves the profile as it was, and the app says so.
        StartupActivity start = signIn();
        AlertDialog form = fillForm();
        // stopServer returns the earlier server property, which the finally block restores so
        // later steps reach the server again.
        String server = PhotoFeedsActivityTest.stopServer();
        try {
            form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppStart.waitFor(() -> "The profile could not be updated".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("calridor.server", server);
        }
        // After the failed send, the profile is still incomplete.
        assertFalse(OAuthManager.getInstance().isProfileComplete());
        start.findViewById(R.id.start_log_out).performClick();

        // A gender without a birthdate is still incomplete: the form comes back at the next sign-in.
        start = signIn();
        form = fillForm();
        ((EditText) form.findViewById(R.id.profile_birthdate)).setText("");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The send runs asynchronously, so the wait ends when the stored user's gender has
        // changed.
        AppStart.waitFor(() -> "female".equals(OAuthManager.getInstance().getUser().gender));
        start.findViewById(R.id.start_log_out).performClick();

        start = signIn();
        form = fillForm();
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(() -> OAuthManager.getInstance().isProfileComplete());

        // Signed in again, the account is complete, with the stored location; the form does not
        // come back.
        start.findViewById(R.id.start_log_out).performClick();
        String page = profilePage(signIn());
        // The location in the page was never entered in the form; it comes from the stored
        // account.
        assertTrue(page, page.contains("birthdate: 1990-04-02") && page.contains("state: CA"));
        // The latest dialog is still the form submitted earlier, now closed, so no new form
        // appeared.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
