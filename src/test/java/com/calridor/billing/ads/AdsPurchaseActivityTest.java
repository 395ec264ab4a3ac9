/*
 * Walks the remove-ads screen, opened from the start screen's button, through a failed and a
 * successful purchase, and checks that activity results go to the handler held by the
 * IapResultManager singleton. openFromStart idles the main looper after creating the screen so
 * billing's price and ownership answers reach the button before any assertion. Ad removal is read
 * through AppPreferences, which the screen sets when a purchase completes and again when it finds
 * the product already owned.
 */
package com.calridor.billing.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import c.f.billing.result.IapResultManager;
import c.f.billing.result.handler.ResultHandler;

import com.android.billingclient.api.BillingClient;
import com.calridor.express.AppPreferences;
import com.calridor.express.StartupActivity;

import io.binstream.github.demo.tw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsPurchaseActivityTest {

    /** Opens the remove-ads screen from the start screen's button and lets the billing answers in. */
    private static AdsPurchaseActivity openFromStart() {
        StartupActivity start = Robolectric.buildActivity(StartupActivity.class).setup().get();
        start.findViewById(R.id.start_remove_ads).performClick();
        // The click must start exactly this screen; its intent is reused so the screen gets
        // whatever extras the start screen added.
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(AdsPurchaseActivity.class.getName(), intent.getComponent().getClassName());
        AdsPurchaseActivity activity = Robolectric.buildActivity(AdsPurchaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void unpaidShowsThePriceAndBuyingDoesNotRemoveAds() {
        AdsPurchaseActivity activity = openFromStart();
        TextView buy = activity.findViewById(R.id.button_buy);
        // The price text comes from the billing answer, so it holds only after the idle in
        // openFromStart.
        assertEquals("Remove ads $2.99", buy.getText().toString());
        assertTrue(buy.isEnabled());

        // With no approval queued, the purchase fails: the screen shows the unavailable toast,
        // keeps the ads and stays open.
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.googleplay_service_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(AppPreferences.isAdsRemoved(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void completedPurchaseRemovesAdsAndShowsPurchased() {
        AdsPurchaseActivity activity = openFromStart();
        TextView buy = activity.findViewById(R.id.button_buy);
        // Queues an approval so this click's purchase flow completes with success.
        BillingClient.approveNextPurchase();
        buy.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.isAdsRemoved(activity));
        assertEquals("Purchased", buy.getText().toString());
        // A completed purchase also closes the screen.
        assertTrue(activity.isFinishing());

        // Opened again, the screen finds the owned product.
        AppPreferences.setAdsRemovePurchased(activity, false);
        // Only the local flag was cleared, so the disabled button and the flag being set again
        // must come from the owned purchase this new screen finds.
        TextView again = openFromStart().findViewById(R.id.button_buy);
        assertEquals("Purchased", again.getText().toString());
        assertFalse(again.isEnabled());
        assertTrue(AppPreferences.isAdsRemoved(activity));
    }

    @Test
    public void activityResultsGoToTheHandlerThatIsSet() {
        // Built without an intent, since only the routing of results is checked.
        AdsPurchaseActivity activity = Robolectric.buildActivity(AdsPurchaseActivity.class).setup().get();
        Intent data = new Intent();
        Intent[] received = new Intent[1];
        // handler is a public field on the shared singleton; the finally block clears it so no
        // later code sees this test's handler.
        IapResultManager.getInstance().handler = new ResultHandler() {
            @Override
            public boolean handleResult(int requestCode, int resultCode, Intent intent) {
                assertEquals(1001, requestCode);
                received[0] = intent;
                return true;
            }
        };
        try {
            // -1 is Activity.RESULT_OK.
            activity.onActivityResult(1001, -1, data);
            // An identity check: the handler must receive the same Intent object.
            assertTrue(received[0] == data);
        } finally {
            IapResultManager.getInstance().handler = null;
        }
        // With no handler set, a result must pass without error and leave the field null.
        activity.onActivityResult(1001, -1, null);
        assertNull(IapResultManager.getInstance().handler);
    }
}
