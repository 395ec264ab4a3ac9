/*
 * Exercises the premium subscription screen. Opened from the start screen after the app's packs
 * have loaded, it lists two offers whose prices, savings and feature counts are checked, and it
 * closes only after an approved subscription. Without a network it shows an offline panel, and
 * once closed its slideshow stops changing. The feature counts depend on the packs being loaded,
 * which is why openFromStart waits for a known overlay pack before clicking.
 * SubscriptionAdapter.parsePrice is also checked directly on prices written with a decimal comma
 * and with thousands separators.
 */
package com.calridor.billing.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.calridor.express.StartupActivity;
import com.calridor.framework.AppStart;
import com.smaato.soma.interstitial.InterstitialActivityTest;

import io.binstream.github.demo.tw.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPurchaseActivityTest {

    /** Starts the app, waits for its packs and opens the premium screen from the start screen's button. */
    private static SubscriptionPurchaseActivity openFromStart() throws InterruptedException {
        StartupActivity start = AppStart.start();
        // Without this wait the feature counts could be read before the packs exist.
        AppStart.waitFor(() -> AppStart.findPack("overlay.light") != null);
        start.findViewById(R.id.start_premium).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        SubscriptionPurchaseActivity activity = Robolectric.buildActivity(SubscriptionPurchaseActivity.class, intent).setup().get();
        // Idling lets the billing price answers fill the list before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCountsAndOffersAndClosesOnSubscribe() throws InterruptedException {
        SubscriptionPurchaseActivity activity = openFromStart();
        // With a network the offline group stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.internet_group).getVisibility());
        // Uses the interstitial tests' shared check on the close image.
        assertTrue(InterstitialActivityTest.showsItsWord((ImageView) activity.findViewById(R.id.image_close)));
        RecyclerView list = activity.findViewById(R.id.recycler_subscriptions);
        assertEquals(2, list.getAdapter().getItemCount());

        // Yearly first, against twelve months; only the owned overlay, border and sticker packs are counted.
        View yearly = list.getLayoutManager().findViewByPosition(0);
        assertEquals(" 7.99", text(yearly, R.id.text_price));
        assertEquals(" / Year", text(yearly, R.id.text_tenure));
        // 11.88 is twelve monthly payments; 7.99 / 11.88 ≈ 0.673, a saving of 32.7 %, shown
        // rounded as 33 %.
        assertEquals(" 11.88", text(yearly, R.id.text_discounted_yearly_price));
        assertEquals("Subscribe & Save 33%", text(yearly, R.id.text_button_subs));
        // The leading bullet is U+2219; the numbers count owned packs only.
        assertEquals("\u2219 2 Premium Stickers", text(yearly, R.id.text_features_stickers));
        assertEquals("\u2219 1 overlays", text(yearly, R.id.text_features_overlays));
        assertEquals("\u2219 1 borders & fonts", text(yearly, R.id.text_features_borders));
        View monthly = list.getLayoutManager().findViewByPosition(1);
        // Position 1 must already be laid out for its texts to be read.
        assertNotNull(monthly);
        assertEquals(" / Month", text(monthly, R.id.text_tenure));
        // Only the yearly offer shows the twelve-month comparison.
        assertEquals(View.GONE, monthly.findViewById(R.id.layout_discounted_yearly_price).getVisibility());

        // Without an approval the subscription fails and the screen stays open.
        yearly.findViewById(R.id.button_subs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        BillingClient.approveNextPurchase();
        yearly.findViewById(R.id.button_subs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // An approved subscription closes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineShowsTheOfflinePanel() throws InterruptedException {
        Context app = AppStart.start().getApplication();
        // The network is removed before the screen is built, so it starts offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SubscriptionPurchaseActivity activity = Robolectric.buildActivity(SubscriptionPurchaseActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.internet_group).getVisibility());
        // The offline panel takes the place of the background layout.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_background).getVisibility());
    }

    @Test
    public void closedScreenStopsItsSlideshow() throws InterruptedException {
        // The app is started for its setup; the returned start screen is not used.
        AppStart.start();
        ActivityController<SubscriptionPurchaseActivity> screen = Robolectric.buildActivity(SubscriptionPurchaseActivity.class).setup();
        screen.get().findViewById(R.id.image_close).performClick();
        // Besides the close click, the controller takes the screen through pause, stop and
        // destroy, as a closing screen goes.
        screen.pause().stop().destroy();
        // The slides change every 6 s, but not on a closed screen.
        ImageSwitcher slides = screen.get().findViewById(R.id.image_switcher);
        View slide = slides.getCurrentView();
        // 7 s covers one 6 s slide change, so an unchanged current view shows the timer was
        // stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertSame(slide, slides.getCurrentView());
    }

    @Test
    public void pricesWithADecimalCommaReadAsTheyShow() {
        // A lone comma with two digits after it is read as the decimal point; a delta of 0 demands
        // exact values.
        assertEquals(4.99, SubscriptionAdapter.parsePrice("4,99 €"), 0);
        // Dot before comma: the dot groups thousands and the comma is decimal, giving 1299.
        assertEquals(1299.0, SubscriptionAdapter.parsePrice("1.299,00 €"), 0);
        // Comma before dot: the reverse roles, also giving 1299.
        assertEquals(1299.0, SubscriptionAdapter.parsePrice("$1,299.00"), 0);
    }
}
