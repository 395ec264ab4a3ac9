// Stand-in for the Google Play billing client (no Play store here). It answers on the main thread,
// from its own product list and prices, and owns nothing: a purchase flow answers
// BILLING_UNAVAILABLE. Only a test's own call to approveNextPurchase() lets the next flow complete
// as bought; purchases then last as long as the application.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BillingClient {
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private static final List<SkuDetails> PRODUCTS = Arrays.asList(
            new SkuDetails("979531094404401avd", "inapp", "$2.99", "USD"),
            new SkuDetails("premium_templates_yearly", "subs", "$7.99", "USD"),
            new SkuDetails("premium_templates_monthly", "subs", "$0.99", "USD"));
    private static final Map<Context, List<Purchase>> owned = new WeakHashMap<>();
    private static boolean approveNext;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Purchase> purchases;
    private final PurchasesUpdatedListener listener;

    /**
     * Test hook: the next purchase flow completes as bought. Nothing in the app calls it.
     */
    public static void approveNextPurchase() {
        approveNext = true;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        synchronized (owned) {
            List<Purchase> list = owned.get(context.getApplicationContext());
            if (list == null) {
                list = new ArrayList<>();
                owned.put(context.getApplicationContext(), list);
            }
            purchases = list;
        }
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * This always answers OK on the next main-thread turn and never calls
     * onBillingServiceDisconnected. The Play billing library binds to the Play store service and
     * reports a lost connection through that callback.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(OK, "")));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : PRODUCTS) {
            if (details.type.equals(params.type) && params.skus.contains(details.getSku())) {
                found.add(details);
            }
        }
        handler.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(OK, ""), found));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : purchases) {
            for (SkuDetails details : PRODUCTS) {
                if (details.getSku().equals(purchase.getSku()) && details.type.equals(skuType)) {
                    found.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(OK, ""), found);
    }

    /**
     * The outcome comes later through the PurchasesUpdatedListener, as from the Play purchase sheet.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails.getSku();
        int code = BILLING_UNAVAILABLE;
        List<Purchase> bought = null;
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku)) code = ITEM_ALREADY_OWNED;
        }
        if (code != ITEM_ALREADY_OWNED && approveNext) {
            approveNext = false;
            Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
            purchases.add(purchase);
            bought = Collections.singletonList(purchase);
            code = OK;
        }
        final BillingResult result = new BillingResult(code, "");
        final List<Purchase> updated = bought;
        handler.post(() -> listener.onPurchasesUpdated(result, updated));
        return new BillingResult(OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        int code = ITEM_NOT_OWNED;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = OK;
            }
        }
        final BillingResult result = new BillingResult(code, "");
        handler.post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This does nothing, and build() checks neither this call nor the listener. The Play
         * billing library's builder throws when pending purchases are not enabled or no listener
         * is set.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
