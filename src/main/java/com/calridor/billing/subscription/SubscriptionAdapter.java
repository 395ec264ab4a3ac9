/*
 * RecyclerView adapter that renders one card per subscription product, showing its currency,
 * price, billing period and feature counts, and forwards subscribe taps to an OnItemClickListener.
 * For the yearly product it asynchronously fetches the monthly product's price, multiplies it by
 * twelve, and shows that as a struck-through comparison price together with the saving as a
 * percentage. Items and feature counts are replaced wholesale through setItems and
 * setFeatureCounts, and each call triggers a full redraw. The static helpers parsePrice and
 * roundToDecimals do the number work for the discount.
 */
package com.calridor.billing.subscription;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import c.f.billing.BillingManager;

import com.android.billingclient.api.SkuDetails;

import io.binstream.github.demo.tw.R;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ItemViewHolder> {

    private Context context;
    private List<SkuDetails> items;

    /**
     * These defaults are shown until setFeatureCounts supplies real totals. They are Doubles and
     * are displayed by trimming ".0" from their toString.
     */
    private Double stickerCount = 182.0, overlayCount = 182.0, borderFontCount = 150.0;

    /**
     * Must be set through setItemClickListener before any card is tapped, because the subscribe
     * button calls it without a null check.
     */
    OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, SkuDetails item);
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.clickListener = onItemClickListener;
    }

    public SubscriptionAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.subscription_type_item, viewGroup, false);
        return new ItemViewHolder(v);
    }

    /**
     * Rounds half up to the given number of decimal places by scaling with 10^decimals. For
     * example, 3.14159 with 2 decimals becomes 314.159, rounds to 314 and returns 3.14. Negative
     * decimals throw IllegalArgumentException.
     */
    public static double roundToDecimals(double value, int decimals)
    {
        if (decimals < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, decimals);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * The amount of a price as the store formats it: "$1,299.00", "4,99 €" and "1.299,00 €" alike.
     * A separator followed by three digits groups thousands; the other one marks the decimals.
     */
    static double parsePrice(String price)
    {
        // Trace for "$1,299.00": stripping leaves "1,299.00"; the comma is followed by "299" and
        // then a non-digit, so it is dropped, giving "1299.00", which parses to 1299.0. For "4,99
        // €" nothing is dropped and the comma becomes a point, giving 4.99. A string with no
        // digits makes Double.parseDouble throw NumberFormatException.
        return Double.parseDouble(price.replaceAll("[^0-9.,]", "").replaceAll("[.,](?=\\d{3}(\\D|$))", "").replace(',', '.'));
    }

    @Override
    public void onBindViewHolder( ItemViewHolder holder, int position) {
        final SkuDetails item = items.get(position);

        holder.priceCurrencyText.setText(item.getPriceCurrencyCode());
        // Only digits and separators are kept, so "US$4.99" shows as "4.99" next to the currency
        // code.
        final String amount = item.getPrice().replaceAll("[^0-9.,]", "");
        holder.priceText.setText(" " + amount);

        // Only the yearly and monthly SKUs get a period label and button text here.
        if(item.getSku().equals("premium_templates_yearly")){
            holder.tenureText.setText(" / Year");

            holder.discountedCurrencyText.setText(item.getPriceCurrencyCode());
            // The strike-through marks the comparison price; its text is filled in later by the
            // query below.
            holder.discountedCurrencyText.setPaintFlags(holder.discountedCurrencyText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            holder.discountedPriceText.setPaintFlags(holder.discountedPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


            // Asynchronous: the comparison price and the button text appear only when this
            // callback runs, and only for an OK result with details.
            BillingManager.getInstance().querySkuDetails(context, "subs", "premium_templates_monthly",(resultCode, skuDetails) -> {
                switch (resultCode) {
                    case OK:
                        if(skuDetails != null && !skuDetails.isEmpty()) {
                            // Twelve monthly payments, e.g. 4.99 × 12 = 59.88, shown as "59.88".
                            final Double discounted = parsePrice(skuDetails.get(0).getPrice()) * 12;
                            holder.discountedPriceText.setText(" " + String.format("%.2f", discounted));

                            final Double full = parsePrice(item.getPrice());
                            // Saving trace: a yearly price of 39.99 against 59.88 gives (1 -
                            // 0.6678) × 100 ≈ 33.2, shown as "Subscribe & Save 33%". When the
                            // yearly price is not lower, the comparison row is hidden instead.
                            if(full < discounted) {
                                Double percent = (1 - full / discounted) * 100;
                                holder.subscribeButtonText.setText("Subscribe & Save " + String.format("%.0f",roundToDecimals(percent, 0)) + "%");
                            } else {
                                holder.discountedYearlyLayout.setVisibility(View.GONE);
                                holder.subscribeButtonText.setText("Subscribe Now");
                            }
                        }
                        break;
                    default:
                        break;
                }
            });


        }else if(item.getSku().equals("premium_templates_monthly")){
            holder.tenureText.setText(" / Month");
            holder.discountedYearlyLayout.setVisibility(View.GONE);
            holder.subscribeButtonText.setText("Subscribe Now");
        }


        // toString of 182.0 is "182.0"; removing ".0" leaves "182".
        holder.stickersText.setText("\u2219 " + stickerCount.toString().replace(".0","") + " Premium Stickers");
        holder.overlaysText.setText("\u2219 " + overlayCount.toString().replace(".0","") + " overlays");
        holder.bordersText.setText("\u2219 " + borderFontCount.toString().replace(".0","") + " borders & fonts");



        holder.subscribeButton.setOnClickListener(view -> clickListener.onItemClick(view,item));

        // On screens at least 600dp wide, where the activity uses a two-column grid, the card gets
        // match-parent width and wrap-content height.
        if(context.getResources().getConfiguration().smallestScreenWidthDp >= 600){
            holder.baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces rather than appends: the list is cleared first, so calling this twice with the same
     * products never duplicates cards.
     */
    public void setItems(List<SkuDetails> productList) {
        clearItems();
        items.addAll(productList);
        notifyDataSetChanged();
    }

    /**
     * The counts apply to every card, so the whole list is redrawn.
     */
    public void setFeatureCounts(Double stickerCount, Double overlayCount, Double borderFontCount){
        this.stickerCount = stickerCount;
        this.overlayCount = overlayCount;
        this.borderFontCount = borderFontCount;

        notifyDataSetChanged();
    }

    /**
     * Looks up each card's views once when the layout is inflated, so binding does not repeat
     * findViewById.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout baseLayout;
        private LinearLayout discountedYearlyLayout;
        private TextView stickersText;
        private TextView overlaysText;
        private TextView bordersText;
        private TextView priceCurrencyText;
        private TextView priceText;
        private TextView tenureText;
        private LinearLayout subscribeButton;
        private TextView subscribeButtonText;
        private TextView discountedCurrencyText;
        private TextView discountedPriceText;

        ItemViewHolder(View itemView) {
            super(itemView);
            stickersText = itemView.findViewById(R.id.text_features_stickers);
            overlaysText = itemView.findViewById(R.id.text_features_overlays);
            bordersText = itemView.findViewById(R.id.text_features_borders);
            priceCurrencyText = itemView.findViewById(R.id.text_price_currency);
            priceText = itemView.findViewById(R.id.text_price);
            tenureText = itemView.findViewById(R.id.text_tenure);
            subscribeButton = itemView.findViewById(R.id.button_subs);
            subscribeButtonText = itemView.findViewById(R.id.text_button_subs);

            discountedCurrencyText = itemView.findViewById(R.id.text_discounted_yearly_currency);
            discountedPriceText = itemView.findViewById(R.id.text_discounted_yearly_price);

            baseLayout = itemView.findViewById(R.id.layout_base);
            discountedYearlyLayout = itemView.findViewById(R.id.layout_discounted_yearly_price);
        }
    }
}
