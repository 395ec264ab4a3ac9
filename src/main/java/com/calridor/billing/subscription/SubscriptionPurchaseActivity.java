/*
 * Subscription screen: a slideshow cycles three images, and when the device is online a list of
 * subscription products is loaded into SubscriptionAdapter for the user to buy. onCreate starts
 * the slideshow and close button, then either shows an offline message or builds the list, fills
 * in feature counts from owned packs, and queries product details. Tapping a card starts the
 * purchase flow for its SKU; a successful or already-owned purchase records the premium state and
 * closes the screen. The slideshow's repeating Handler task is removed in onDestroy.
 */
package com.calridor.billing.subscription;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.PagerSnapHelper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import c.f.billing.BillingManager;
import packs.Pack;
import packs.PackList;

import com.android.billingclient.api.SkuDetails;
import com.calridor.framework.ServerClient;
import com.calridor.framework.StickerRegistry;

import io.binstream.github.demo.tw.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubscriptionPurchaseActivity extends AppCompatActivity implements ViewSwitcher.ViewFactory {

    RecyclerView subscriptionList;
    ImageSwitcher imageSwitcher;
    RelativeLayout internetGroup;
    RelativeLayout backgroundLayout;
    ImageView closeImage;

    private SubscriptionAdapter adapter;
    private Handler slideshowHandler;
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;

    /**
     * The next slide to show; it always holds 1, 2 or 3 between runs of the slideshow task.
     */
    private int slideIndex = 1;

    /**
     * Only owned packs are counted. The adapter must already exist, so this is called after
     * setupRecycler.
     */
    private void updateFeatureCounts() {
        Double unlockedStickers = 0.0,
                unlockedOverlays = 0.0, allBorders = 0.0;
        for (PackList sl : StickerRegistry.getInstance().getPackLists()) {
            for (Pack stickerPack : sl) {
                if (stickerPack.isOwned()) {
                    // pack types: 4 stickers, 1 overlays, 2 and 3 borders and fonts
                    if (stickerPack.getKind() == 4) {
                        // For example, two owned kind-4 packs with 30 and 40 items give 70
                        // stickers.
                        unlockedStickers += stickerPack.getItems().size();
                    } else if (stickerPack.getKind() == 1) {
                        unlockedOverlays += stickerPack.getItems().size();
                    } else if (stickerPack.getKind() == 2 || stickerPack.getKind() == 3) {
                        allBorders += stickerPack.getItems().size();
                    }
                }
            }
        }

        adapter.setFeatureCounts(unlockedStickers, unlockedOverlays, allBorders);
    }

    private void loadSubscriptions() {

        List<String> skuIds = new ArrayList<>();
        skuIds.add("premium_templates_yearly");
        skuIds.add("premium_templates_monthly");

        // Both SKUs are requested in one call; on success they are ordered with yearly first, then
        // the adapter replaces its items.
        BillingManager.getInstance().querySkuDetailsList(this, "subs", skuIds,(resultCode, skuDetailItems) -> {
            switch (resultCode) {
                case OK:
                    sortProducts(skuDetailItems);
                    adapter.setItems(skuDetailItems);
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(this, R.string.googleplay_service_unavailable, Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    private void startImageSlideshow() {
        imageSwitcher = findViewById(R.id.image_switcher);
        imageSwitcher.setInAnimation(this.fadeInAnimation);
        imageSwitcher.setOutAnimation(this.fadeOutAnimation);
        imageSwitcher.bringToFront();
        // The factory must be set before setImageResource is first called, because the switcher
        // uses makeView to create the views it alternates between.
        imageSwitcher.setFactory(this);

        slideshowHandler = new Handler(Looper.getMainLooper());
        // The first slide is shown at once, and each run schedules the next.
        slideshowHandler.post(new Runnable() {
            @Override
            public void run() {
                // Post-increment: the switch sees the current slide while slideIndex moves on.
                // Trace: 1 shows image 1 and leaves 2; 3 shows image 3 and leaves 4, which % 4
                // turns into 0 and then back into 1, so the cycle runs 1, 2, 3, 1.
                switch (slideIndex++) {
                    case 1:
                        imageSwitcher.setImageResource(R.drawable.image_sub_1);
                        break;
                    case 2:
                        imageSwitcher.setImageResource(R.drawable.image_sub_2);
                        break;
                    case 3:
                        imageSwitcher.setImageResource(R.drawable.image_sub_3);
                        break;
                }
                slideIndex = slideIndex % 4;
                if (slideIndex == 0) slideIndex = 1;
                // The task re-posts itself every 6 s, so it keeps running until its callbacks are
                // removed in onDestroy.
                slideshowHandler.postDelayed(this, 6000); // delay 6s
            }
        });
    }

    private void setupCloseButton() {
        findViewById(R.id.image_close).bringToFront();
        findViewById(R.id.image_close).setOnClickListener(view -> finish());
    }

    private void setupRecycler() {
        subscriptionList = findViewById(R.id.recycler_subscriptions);
        subscriptionList.setHasFixedSize(false);

        LinearLayoutManager layoutManager;
        // Screens at least 600dp wide get a two-column grid and smaller ones a horizontal strip.
        // GridLayoutManager extends LinearLayoutManager, so one variable can hold either.
        if(getResources().getConfiguration().smallestScreenWidthDp >= 600){
            layoutManager = new GridLayoutManager(this, 2);
        } else {
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        }

        subscriptionList.setLayoutManager(layoutManager);

        // Snapping makes the horizontal strip settle on one card at a time.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(subscriptionList);

        adapter = new SubscriptionAdapter(this);
        subscriptionList.setAdapter(adapter);

        // A tap buys the tapped card's SKU as a subscription.
        adapter.setItemClickListener((view, skuDetailItem) -> purchaseSubscription(skuDetailItem.getSku()));
    }

    @Override
    public View makeView() {
        // FIT_XY stretches each slide to fill the switcher regardless of its aspect ratio.
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ImageSwitcher.LayoutParams(
                ImageSwitcher.LayoutParams.FILL_PARENT,
                ImageSwitcher.LayoutParams.FILL_PARENT));
        return imageView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscription_purchase);

        findViewById(R.id.layout_content).bringToFront();

        internetGroup = findViewById(R.id.internet_group);
        backgroundLayout = findViewById(R.id.layout_background);
        closeImage = findViewById(R.id.image_close);

        this.fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_2);
        this.fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in_2);

        startImageSlideshow();
        setupCloseButton();

        // When offline, no list, adapter or product query is set up; only the offline group shows,
        // and the close icon is tinted black instead of white.
        if(ServerClient.isNetworkConnected(this)){
            internetGroup.setVisibility(View.GONE);
            backgroundLayout.setVisibility(View.VISIBLE);
            closeImage.setColorFilter(Color.parseColor("#FFFFFF"));

            setupRecycler();
            // Must follow setupRecycler, which creates the adapter this method writes to.
            updateFeatureCounts();

            loadSubscriptions();
        } else {
            internetGroup.setVisibility(View.VISIBLE);
            backgroundLayout.setVisibility(View.GONE);
            closeImage.setColorFilter(Color.parseColor("#000000"));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the self-posting slideshow task so it no longer runs against this activity after
        // it is destroyed.
        slideshowHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void purchaseSubscription(String skuId) {
        BillingManager.getInstance().launchPurchase(this, "subs", skuId, (resultCode, purchases) -> {
            switch (resultCode) {
                case OK:
                // Already owning the subscription is handled the same way as buying it.
                case ITEM_ALREADY_OWNED:
                    BillingManager.setPremiumState(this, true);
                    finish();
                    break;
                case NETWORK_ERROR:
                    Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_LONG).show();
                    break;
                case USER_CANCELED:
                    // Cancelling is silent and keeps the screen open.
                    break;
                default:
                    Toast.makeText(this, R.string.googleplay_service_unavailable, Toast.LENGTH_LONG).show();
                    break;
            }
        });
    }

    public void sortProducts(List<SkuDetails> productsList){

        // Trace for the two requested SKUs: comparing yearly with monthly returns
        // "premium_templates_monthly".compareToIgnoreCase("premium_templates_yearly"), which is
        // negative because 'm' precedes 'y', so yearly is placed first. Every comparison whose
        // first item is not yearly returns 0.
        Collections.sort(productsList, (item1, item2) ->{
            int value = 0;

            if(item1.getSku().equals("premium_templates_yearly")){
                value = item2.getSku().compareToIgnoreCase(item1.getSku());
            }
            return value;
        });
    }

}
