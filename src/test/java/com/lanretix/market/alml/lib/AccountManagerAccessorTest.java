/*
 * Drives the account token accessors through Robolectric's AccountManager shadow and records every
 * reported result code in codes. The silent accessor is checked with no authenticator and then
 * with an authenticator but no account. The dialog accessor is checked twice: once when the user
 * declines, and once when confirming opens the add-account screen and the token request runs again
 * after an account exists. Results arrive asynchronously, so each step waits for the code count
 * before it asserts.
 */
package com.lanretix.market.alml.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.calridor.express.StartupActivity;
import com.calridor.framework.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerAccessorTest {

    /**
     * Appended to by every callback lambda in a test; the order of the appends is the order
     * asserted.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Test
    public void silentRequestReportsTheMissingAccountOnce() throws Exception {
        // no authenticator for the type
        new AccountManagerAccessorSilent(RuntimeEnvironment.getApplication(), "key", "secret",
                ApiUtil.TokenApiType.GET_AU_TOKEN, (code, token, secret, map) -> codes.add(code)).start(false);
        waitForCodes(1);
        // an authenticator, but no account of its type
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAuthenticator("com.lanretix.ast.auoneid");
        // The authenticator type registered above gets this request past the authenticator check,
        // so it fails at the account lookup instead.
        AccountManagerAccessorSilent silent = new AccountManagerAccessorSilent(RuntimeEnvironment.getApplication(),
                "key", "secret", ApiUtil.TokenApiType.GET_AUONE_TOKEN, (code, token, secret, map) -> codes.add(code));
        silent.start(true);
        waitForCodes(2);
        // A result delivered after the missing account was reported adds no code, so the list
        // stays at two.
        silent.deliverResult(0, "token", "secret", null);
        assertEquals(List.of(-41, -40), codes);
    }

    @Test
    public void confirmDialogDeclinesOrAddsTheAccountAndAsksAgain() throws Exception {
        StartupActivity activity = Robolectric.buildActivity(StartupActivity.class).setup().get();
        AccountManagerAccessor accessor = new AccountManagerAccessor(activity, "key", "secret");

        accessor.getAuoneToken(false, (code, token, secret, map) -> codes.add(code));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForCodes(1);

        // confirming with no account opens the add-account screen; once it ends the token is asked
        // for again, and with no authenticator installed that request reports it
        accessor.getAuoneToken(false, (code, token, secret, map) -> codes.add(code));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, confirming has added no code yet: the request is still waiting on the
        // add-account screen.
        assertEquals(1, codes.size());
        // Adding an account of that type lets the add-account flow finish, which sets off the
        // second token request whose code is awaited next.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("user", "com.lanretix.ast.auoneid"));
        waitForCodes(2);
        assertEquals(List.of(-40, -41), codes);
    }

    /** The requests run on AsyncTask threads and answer on the main looper. */
    private void waitForCodes(int count) throws InterruptedException {
        AppStart.waitFor(() -> codes.size() >= count);
        // The exact-count check after the wait catches any extra code reported beyond the expected
        // one.
        assertEquals(count, codes.size());
    }
}
