package com.calridor.oauth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.calridor.express.StartupActivity;
import com.calridor.framework.AppStart;
import com.calridor.webservices.model.PXUser;

import io.binstream.github.demo.tw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void signInSavesTheUserWhoseProfileUpdatesUntilLogout() throws Exception {
        OAuthManager.instance = null;
        StartupActivity start = AppStart.start();
        start.findViewById(R.id.start_sign_in).performClick();
        PXLoginWebActivity login = Robolectric.buildActivity(PXLoginWebActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        assertTrue(login.isFinishing());

        // The browser opens the login page, which redirects to the app.
        Intent page = shadowOf(login).getNextStartedActivity();
        HttpURLConnection connection = (HttpURLConnection) new URL(page.getDataString()).openConnection();
        connection.setInstanceFollowRedirects(false);
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location")));
        assertEquals(PXLoginWebActivity.class.getName(),
                start.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        Robolectric.buildActivity(PXLoginWebActivity.class, back).setup();
        AppStart.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Signed in as Dana Reyes", ShadowToast.getTextOfLatestToast());

        OAuthManager auth = OAuthManager.getInstance();
        auth.getUser2().gender = "female";
        assertFalse(auth.isProfileComplete());
        PXUser info = new PXUser();
        info.name = "Dana R.";
        info.gender = "female";
        info.birthdate = "1990-04-02";
        info.country = "US";
        info.state = "NV";
        info.newsletter = true;
        final boolean[] updated = new boolean[1];
        auth.updateUserInfo(info, new OAuthManager.UserInfoCallback() {
            @Override
            public void onSuccess() {
                updated[0] = true;
            }

            @Override
            public void onFailure() {
                fail("update refused");
            }
        });
        AppStart.waitFor(() -> updated[0]);
        assertTrue(auth.isProfileComplete());

        // A new start reads the saved user, then signs in again with its token and gets the
        // server's profile.
        OAuthManager.instance = null;
        final PXUser saved = OAuthManager.getInstance().attach(start).getUser2();
        assertEquals("NV", saved.state);
        assertEquals("dana@example.com", saved.email);
        AppStart.waitFor(() -> OAuthManager.getInstance().getUser2() != saved);
        PXUser fetched = OAuthManager.getInstance().getUser2();
        assertEquals("Dana R.", fetched.name);
        assertEquals("1990-04-02", fetched.birthdate);
        assertTrue(fetched.newsletter);
        assertTrue(OAuthManager.getInstance().isLoggedIn());

        OAuthManager.getInstance().logout();
        assertFalse(OAuthManager.getInstance().isLoggedIn());
        OAuthManager.instance = null;
        assertNull(OAuthManager.getInstance().attach(start).getUser2());
    }
}
