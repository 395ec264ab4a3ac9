/*
 * Wraps the Play Billing client to query product details, read owned purchases with a Prefs-backed
 * cache for offline use, and buy then acknowledge a product. Each query and purchase call goes
 * through initialize first, which builds a fresh BillingClient, connects, and runs the call's body
 * only on an OK setup; a failed setup reports nothing to the caller. Each body stores its listener
 * in a field of the singleton and checks ServerClient.isNetworkConnected, answering NETWORK_ERROR
 * when offline. A purchase finishes asynchronously: launchPurchaseFlow sets purchaseRequested, the
 * client calls onPurchasesUpdated, and that acknowledges the first purchase and reports the
 * acknowledgement's code to the purchase listener.
 */
package c.f.billing;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.calridor.express.AppPreferences;
import com.calridor.framework.ServerClient;
import com.calridor.utilities.DebugLog;
import com.calridor.utilities.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Replaced by a new client on each initialize call, so every query, launch and acknowledgement
     * uses whichever client was built last.
     */
    private BillingClient billingClient;
    /**
     * True only after a setup that returned OK and false again once the service disconnects;
     * runWhenConnected reads it to decide whether to reconnect first.
     */
    private boolean connected;
    /**
     * Set by launchPurchaseFlow when online and never reset in this class; onPurchasesUpdated
     * ignores updates while it is false.
     */
    private boolean purchaseRequested = false;
    /**
     * Stored only after the first successful connection; onPurchasesUpdated skips acknowledgement
     * while it is null.
     */
    private Context context;
    private int responseCode;

    /**
     * Each body overwrites its listener field when it runs, and the callbacks read the field, so
     * two calls of the same kind in flight both report to the later listener.
     */
    private PurchaseListener purchaseListener;
    private ReadyListener readyListener;
    private PurchaseHistoryListener historyListener;
    private SkuDetailsListener detailsListener;
    private PurchaseCheckListener checkListener;
    private AcknowledgePurchaseResponseListener acknowledgeListener;

    static BillingManager instance;

    private BillingManager() {}

    public static BillingManager getInstance(){
        if(instance==null) instance = new BillingManager();

        return instance;
    }

    //region [PUBLIC INTERFACES]
    public interface PurchaseCheckListener{
        /**
         * isPurchased is true only when the list holds a purchase for the requested id.
         */
        public abstract void onResult(BillingResponse responseCode, Boolean isPurchased, List<Purchase> items);
    }
    public interface ReadyListener
    {
        public abstract void onReady();
    }

    public interface PurchaseListener
    {
        public abstract void onResult(BillingResponse responseCode, List<Purchase> purchaseList);
    }

    public interface PurchaseHistoryListener
    {
        public abstract void onResult(BillingResponse responseCode , List<Purchase> purchaseList);
    }

    public interface SkuDetailsListener
    {
        /**
         * itemDetailList is null only with NETWORK_ERROR; a null list from Play produces no call
         * at all.
         */
        public abstract void onResult(BillingResponse responseCode, List<SkuDetails> itemDetailList);
    }
    //endregion

    //region [START CONNECT]
    public void initialize(Context context, ReadyListener listener) {
        // The runnable below reads this field when setup finishes, so it runs the listener from
        // the most recent initialize call.
        readyListener = listener;

        BillingClient.Builder builder = BillingClient.newBuilder(context);
        builder.setListener(this);
        // The library's build() rejects a client that has not enabled pending purchases.
        builder.enablePendingPurchases();
        billingClient = builder.build();

        // Runs only on an OK setup; the context is saved after onReady so that onPurchasesUpdated
        // can later acknowledge with it.
        connect(new Runnable() {
            @Override
            public void run() {
                readyListener.onReady();
                BillingManager.this.context = context;
            }
        });
    }

    /**
     * startConnection answers asynchronously; the callback runs only on OK, while any other code
     * leaves connected unchanged and drops the callback.
     */
    private void connect(final Runnable callback) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                if (result.getResponseCode() == BillingResponse.OK.getCode()) {
                    connected = true;
                    if (callback != null) callback.run();
                }
                responseCode = result.getResponseCode();
            }
        });
    }

    /**
     * Runs the work synchronously when already connected; otherwise it reconnects and runs the
     * work only if that setup succeeds.
     */
    private void runWhenConnected(Runnable runnable)
    {
        if (connected)
        {
            runnable.run();
        }
        else
        {
            connect(runnable);
        }
    }
    //endregion

    //region [SKU DETAILS]
    public void querySkuDetails(Context context, String skuType, String skuId, SkuDetailsListener listener){
        List<String> skuIdList = new ArrayList<>();
        skuIdList.add(skuId);

        querySkuDetailsList(context, skuType, skuIdList, listener);
    }

    public void querySkuDetailsList(final Context context, final String skuType, final List<String> skuIdList, SkuDetailsListener listener){
        // The body runs right after a successful connection, so queryDetails finds connected true
        // and queries at once.
        initialize(context, () -> {
            detailsListener = listener;

            if(ServerClient.isNetworkConnected(context)){
                queryDetails(skuType, skuIdList, (responseCode, skuDetailsList) -> {
                    responseCode.getDebugMessage();

                    // A null details list ends here without notifying the listener, while an empty
                    // list is still passed on with its code.
                    if(skuDetailsList!=null){
                        detailsListener.onResult(BillingResponse.fromCode(responseCode.getResponseCode()), skuDetailsList);
                    }
                });
            }
            else{
                detailsListener.onResult(BillingResponse.NETWORK_ERROR, null);
            }
        });
    }

    /**
     * querySkuDetailsAsync delivers the result to listener asynchronously; skuType chooses between
     * in-app products and subscriptions.
     */
    private void queryDetails(String skuType, List<String> skuIdList, SkuDetailsResponseListener listener){
        runWhenConnected(()->{
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuIdList);
            params.setType(skuType);

            SkuDetailsParams skuDetailsParams = params.build();
            billingClient.querySkuDetailsAsync(skuDetailsParams, listener);
        });
    }
    //endregion

    //region [PURCHASED HISTORY]
    public void queryPurchaseHistory(Context context, String skuType, PurchaseHistoryListener listener){
        initialize(context, () -> {
            historyListener = listener;

            if(ServerClient.isNetworkConnected(context)){
                runWhenConnected(() -> {
                    // queryPurchases answers synchronously from the Play Store's local purchase
                    // cache, so the listener is called before the result is saved.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
                    historyListener.onResult(BillingResponse.fromCode(purchasesResult.getResponseCode()), purchasesResult.getPurchasesList());

                    // Save purchase history
                    if(skuType.equals("subs")){
                        // Only the exact string "subs" selects the subscription key; any other
                        // type, such as "inapp", is saved under the in-app key.
                        savePurchases(context, "PURCHASE_HISTORY_SUBS", purchasesResult.getPurchasesList());
                    }
                    else{
                        savePurchases(context, "PURCHASE_HISTORY_INAP", purchasesResult.getPurchasesList());
                    }
                });
            }
            else{
                // Read cached purchase history

                if(skuType.equals("subs")){
                    // The cached list goes out with NETWORK_ERROR; loadPurchases gives an empty
                    // list, not null, when nothing was cached.
                    historyListener.onResult(BillingResponse.NETWORK_ERROR, loadPurchases(context, "PURCHASE_HISTORY_SUBS"));
                }
                else{
                    historyListener.onResult(BillingResponse.NETWORK_ERROR, loadPurchases(context, "PURCHASE_HISTORY_INAP"));
                }
            }
        });
    }
    //endregion

    //region [PURCHASE CHECK]
    public void checkOwnedPurchase(Context context, String skuType, String skuId, PurchaseCheckListener listener){

        List<String> skuIdList = new ArrayList<>();
        skuIdList.add(skuId);

        // The first purchase whose getSku() equals skuId reports true along with the full list. Only OK
        // and NETWORK_ERROR call the listener. NETWORK_ERROR always reports false and null,
        // ignoring the cached list.
        queryPurchaseHistory(context, skuType, (responseCode, purchaseList) -> {
            checkListener = listener;
            switch (responseCode){
                case OK://0
                    if(purchaseList != null)
                    {
                        for(int i = 0; i < purchaseList.size() ; i++)
                        {
                            // With three purchases where the second matches, the loop stops at i=1
                            // and reports true.
                            if(purchaseList.get(i).getSku().equals(skuIdList.get(0)))
                            {
                                checkListener.onResult(responseCode, true, purchaseList);
                                return;
                            }
                        }
                        checkListener.onResult(responseCode, false, purchaseList);
                    }
                    else
                    {
                        checkListener.onResult(responseCode, false, null);
                    }
                    break;
                case NETWORK_ERROR://10
                    checkListener.onResult(responseCode, false, null);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Called by the client after launchBillingFlow and for other purchase updates, but acted on
     * only while purchaseRequested is set.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchaseList) {
        // GooglePlayPurchase

        if (purchaseRequested){
            if (result.getResponseCode() == BillingResponse.OK.getCode()) {

                // Only the first purchase is acknowledged, and the listener gets the
                // acknowledgement's code, not the purchase's; an OK update with no purchases or no
                // stored context reports nothing.
                if(context!=null && purchaseList != null && !purchaseList.isEmpty()){
                    acknowledgePurchase(context, purchaseList.get(0), ackResult -> purchaseListener.onResult(BillingResponse.fromCode(ackResult.getResponseCode()), null));
                }
            } else {
                // A cancelled flow, code 1, reaches the listener as USER_CANCELED with a null
                // list.
                purchaseListener.onResult(BillingResponse.fromCode(result.getResponseCode()), null);
            }
        }
    }
    //endregion

    //region [PURCHASE INAPP]
    public void launchPurchase(Activity activity, String skuType, String skuId, PurchaseListener listener){
        List<String> skuIdList = new ArrayList<>();
        skuIdList.add(skuId);

        launchPurchaseFlow(activity, skuType, skuIdList, listener);
    }

    public void launchPurchaseFlow(Activity activity, String skuType, List<String> skuIdList, PurchaseListener listener){
        initialize(activity, () -> {
            purchaseListener = listener;

            if(ServerClient.isNetworkConnected(activity)){
                // Set before the details query so that onPurchasesUpdated acts on the result of
                // this flow.
                purchaseRequested = true;
                queryDetails(skuType, skuIdList, (responseCode, skuDetailsList) -> {
                    // With no matching product details, the flow is not launched and
                    // ITEM_UNAVAILABLE is reported.
                    if(skuDetailsList == null || skuDetailsList.isEmpty()){
                        purchaseListener.onResult(BillingResponse.ITEM_UNAVAILABLE, null);
                        return;
                    }

                    // Reconnects if the service dropped between the details query and the launch.
                    runWhenConnected(() -> {
                        BillingFlowParams.Builder purchaseParams = BillingFlowParams.newBuilder();
                        // Only the first returned product is bought, even when several ids were
                        // requested.
                        purchaseParams.setSkuDetails(skuDetailsList.get(0));
                        BillingFlowParams purchaseParamBuilder =purchaseParams.build();
                        // This only opens the Play purchase screen; the outcome arrives later
                        // through onPurchasesUpdated.
                        billingClient.launchBillingFlow(activity, purchaseParamBuilder);
                    });
                });
            }
            else {
                purchaseListener.onResult(BillingResponse.NETWORK_ERROR, null);
            }
        });
    }
    //endregion

    //region [PURCHASE ACK]
    private void acknowledgePurchase(Context context, Purchase purchase, AcknowledgePurchaseResponseListener listener){
        // Builds and connects yet another client first, so the acknowledgement goes through the
        // newest BillingClient.
        initialize(context, () -> {
            acknowledgeListener = listener;

            // Acknowledges only when getPurchaseState() is 1 and isAcknowledged() is false. In every other case the listener
            // is never called, so the purchase listener gets no result.
            if(purchase.getPurchaseState() == 1) {
                final String purchaseState = "Acknowledge Purchase State -> " + purchase.getPurchaseState();
                // Only purchases that are not yet acknowledged are acknowledged.
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams.Builder acknowledge = AcknowledgePurchaseParams.newBuilder();
                    // The token identifies the purchase; the library's answer goes to
                    // acknowledgeListener, which passes its code to the purchase listener.
                    acknowledge.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams ackBuilder = acknowledge.build();
                    billingClient.acknowledgePurchase(ackBuilder, acknowledgeListener);
                }
            }
            else{
                final String exceptionMsg = "Acknowledge Purchase State Else -> " + purchase.getPurchaseState();
            }
        });
    }
    //endregion

    public static void setPremiumState(Context context, boolean isPaid) {
        // The same flag is passed to DebugLog.setEnabled, so debug logging follows the paid state.
        AppPreferences.setAdsRemovePurchased(context, isPaid);
        DebugLog.setEnabled(isPaid);
    }

    //region [Cache Purchase history]
    public static void savePurchases(Context context, String key, List<Purchase> purchaseList){
        // Gson serializes each Purchase field by field; a null list becomes the text "null".
        String json = new com.google.gson.Gson().toJson(purchaseList);

        Prefs.put(context, key, null);
        Prefs.remove(context, key);
        Prefs.put(context, key, json);
    }

    public static List<Purchase> loadPurchases(Context context, String key){
        List<Purchase> purchaseList = new ArrayList<>();

        // A missing key returns the empty list created above, and a stored value is parsed into a
        // new mutable ArrayList.
        if(Prefs.get(context, key, null) != null)
        {
            String json = Prefs.get(context, key, "");

            Purchase[] historyList = (Purchase[]) new com.google.gson.Gson().fromJson(json, Purchase[].class);
            purchaseList = new ArrayList<>(Arrays.asList(historyList));
        }
        return purchaseList;
    }
    //endregion

}
