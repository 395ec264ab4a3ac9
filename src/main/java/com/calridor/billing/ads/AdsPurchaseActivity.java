/*
 * Screen for removing ads. On creation it loads the title font, wires the buy button and checks
 * whether ads were already paid for, then lets the user buy the one-time product. Both the check
 * and the purchase run through BillingManager callbacks, which update the shared buyButton and
 * record the outcome with BillingManager.setPremiumState. The check tries subscriptions first,
 * then the one-time product, and finally fetches that product's price for the button label.
 * buyButton must be assigned before checkAdsPurchased runs, because every callback writes to it.
 */
package com.calridor.billing.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import c.f.billing.BillingManager;
import c.f.billing.result.handler.ResultDispatcher;

import com.calridor.express.AppPreferences;
import com.calridor.express.Analytics;

import io.binstream.github.demo.tw.R;

public class AdsPurchaseActivity extends Activity {

    /**
     * Static, so the font asset is read once per process and reused by every later instance of
     * this screen.
     */
    private static Typeface titleTypeface;

    private TextView buyButton = null;

    /**
     * First checks for subscription purchases.
     * If there are not subscription purchases,
     * checks for one time purchases.
     */
    private void checkAdsPurchased(){
        BillingManager.getInstance().queryPurchaseHistory(this,"subs",(resultCode, purchases) -> {
            switch (resultCode) {
                case OK:
                    // A null purchase list is treated the same as an empty one.
                    if(purchases != null && !purchases.isEmpty()) {
                        buyButton.setText(R.string.purchased);
                        buyButton.setEnabled(false);
                        BillingManager.setPremiumState(this,true);
                    } else {
                        buyButton.setText(getResources().getString(R.string.remove_ads_button_text));
                        // Reached only when the subscription history is empty; owning the one-time
                        // product has the same effect as holding a subscription.
                        BillingManager.getInstance().checkOwnedPurchase(this,"inapp", "979531094404401avd",(resultCode1, isPurchased, purchases1) -> {
                            if (isPurchased) { // user has previously bought
                                buyButton.setText(R.string.purchased);
                                buyButton.setEnabled(false);
                                BillingManager.setPremiumState(this,true);
                            } else { //not bought yet
                                buyButton.setText(getResources().getString(R.string.remove_ads_button_text));
                                // Not owned, so the product's details are fetched and the button
                                // shows the label followed by the first entry's formatted price,
                                // e.g. the label plus "$2.99".
                                BillingManager.getInstance().querySkuDetails(this,"inapp", "979531094404401avd",(responseCode, skuDetails) -> {
                                    if(skuDetails != null && !skuDetails.isEmpty()) {
                                        String price = getResources().getString(R.string.remove_ads_button_text) + " " +
                                                skuDetails.get(0).getPrice();
                                        buyButton.setText(price);
                                        // Premium is cleared only here, after both checks came
                                        // back negative and the price loaded.
                                        BillingManager.setPremiumState(this,false);
                                    } else {
                                        Toast.makeText(
                                                this,
                                                R.string.googleplay_service_unavailable,
                                                Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        });
                    }
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(
                            this,
                            R.string.network_not_available,
                            Toast.LENGTH_LONG).show();
                    // On a network error, a non-empty purchase list still grants premium;
                    // otherwise the locally stored AppPreferences.isAdsRemoved flag decides, so
                    // being offline does not by itself revoke ad removal.
                    if(purchases != null && !purchases.isEmpty()){
                        BillingManager.setPremiumState(this,true);
                    } else
                        BillingManager.setPremiumState(this,AppPreferences.isAdsRemoved(this));
                    break;
                // Any other result code leaves both the button and the premium state unchanged.
                default:
                    break;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Every activity result is handed to ResultDispatcher without filtering by request code.
        ResultDispatcher.dispatchResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On devices that report this system feature, the screen is locked to landscape.
        if (getApplicationContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        setContentView(R.layout.activity_ads_purchase);

        if (titleTypeface == null) {
            titleTypeface = Typeface.createFromAsset(getAssets(), "Lobster.otf");
        }

        TextView title = findViewById(R.id.remove_ads_title);
        title.setTypeface(titleTypeface);

        buyButton = findViewById(R.id.button_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // analytics
                Analytics.trackAdsScreenClick("remove ads");
                launchAdsPurchase();
            }
        });

        checkAdsPurchased();
    }

    private void launchAdsPurchase(){

        // Buys the same one-time product id that checkAdsPurchased looks up.
        BillingManager.getInstance().launchPurchase(this,"inapp","979531094404401avd",(resultCode, purchases) -> {
            switch (resultCode) {
                // A completed purchase is tracked, recorded as premium, and closes the screen.
                case OK:
                    // analytics
                    Analytics.trackIapPurchased();

                    buyButton.setText(R.string.purchased);
                    buyButton.setEnabled(false);

                    BillingManager.setPremiumState(this,true);
                    finish();
                    break;
                // When the product is already owned, the button and premium state change as they
                // do for a purchase, but no purchase is tracked and the screen stays open.
                case ITEM_ALREADY_OWNED:
                    buyButton.setText(R.string.purchased);
                    buyButton.setEnabled(false);
                    BillingManager.setPremiumState(this,true);
                    break;
                // Cancelling is silent and leaves the button enabled for another try.
                case USER_CANCELED:
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(this,R.string.network_not_available,Toast.LENGTH_LONG).show();
                    break;
                // Any other code is reported to the user as Google Play being unavailable.
                default:
                    Toast.makeText(this,R.string.googleplay_service_unavailable,Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

}
