/*
 * Drives the BillingManager singleton through purchases and history queries, with every callback
 * adding its code or list to results so one equality check covers the order of outcomes. Each call
 * is followed by idling the main looper so its callback runs before the next call starts. The
 * second test shows that purchase history remembered from an online answer is still returned once
 * the network is gone.
 */
package c.f.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled in callback order; it holds mixed types because some callbacks add a code and others
     * a list or a flag.
     */
    private final List<Object> results = new ArrayList<>();

    private void purchase(String type, String sku) {
        // The listener records only the response code.
        BillingManager.getInstance().launchPurchase(activity, type, sku, (code, list) -> results.add(code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void purchaseOutcomesMapToResponses() {
        // This SKU is answered with BILLING_UNAVAILABLE, and the unknown product below with
        // ITEM_UNAVAILABLE.
        purchase("inapp", "979531094404401avd");
        purchase("inapp", "no_such_product");
        BillingClient.approveNextPurchase();
        purchase("subs", "premium_templates_monthly");
        // Buying the subscription just bought gives ITEM_ALREADY_OWNED; no approval is queued for
        // it.
        purchase("subs", "premium_templates_monthly");
        assertEquals(List.of(BillingResponse.BILLING_UNAVAILABLE, BillingResponse.ITEM_UNAVAILABLE,
                BillingResponse.OK, BillingResponse.ITEM_ALREADY_OWNED), results);
        // 42 matches no response, so fromCode falls back to UNDEFINED.
        assertEquals(BillingResponse.UNDEFINED, BillingResponse.fromCode(42));
    }

    @Test
    public void offlineHistoryComesFromTheLastOnlineAnswer() {
        BillingClient.approveNextPurchase();
        purchase("subs", "premium_templates_yearly");
        BillingManager.getInstance().queryPurchaseHistory(activity, "subs", (code, list) -> results.add(code));
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing in-app was bought, so this history is an empty list.
        BillingManager.getInstance().queryPurchaseHistory(activity, "inapp", (code, list) -> results.add(list));
        shadowOf(Looper.getMainLooper()).idle();

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the subs history still returns the yearly purchase,
        // acknowledged, but its code is NETWORK_ERROR.
        shadowOf(cm).setActiveNetworkInfo(null);
        BillingManager.getInstance().queryPurchaseHistory(activity, "subs", (code, list) -> {
            results.add(code);
            results.add(list.get(0).getSku());
            assertTrue(list.get(0).isAcknowledged());
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, ownership is reported false with a null list, even though the history above
        // remembered the purchase.
        BillingManager.getInstance().checkOwnedPurchase(activity, "subs", "premium_templates_yearly",
                (code, owned, list) -> {
                    results.add(owned);
                    assertNull(list);
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(BillingResponse.OK, BillingResponse.OK, List.of(), BillingResponse.NETWORK_ERROR,
                "premium_templates_yearly", false), results);
        // The in-app history stored under this key is empty, matching the empty online answer.
        assertTrue(BillingManager.loadPurchases(activity, "PURCHASE_HISTORY_INAP").isEmpty());
    }
}
