package com.calridor.express.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calridor.express.WinnersActivity;
import com.calridor.express.widget.SeeMoreTextHelper;
import com.calridor.webservices.model.Campaign;

import io.binstream.github.demo.tw.R;

/**
 * Shows a campaign's name, its description cut to three lines (See More shows it whole), and a
 * button that opens its winners.
 */
public class CampaignInfoView extends LinearLayout {

    public CampaignInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCampaign(Campaign campaign) {
        ((TextView) findViewById(R.id.campaign_name)).setText(campaign.getName());
        TextView description = findViewById(R.id.campaign_description);
        description.setText(campaign.getDescription());
        new SeeMoreTextHelper(getContext()).applyExpander(description, 3, "... See More", true);
        findViewById(R.id.campaign_winners).setOnClickListener(v -> getContext().startActivity(
                new Intent(getContext(), WinnersActivity.class).putExtra(WinnersActivity.EXTRA_WINNERS, campaign.getWinners())));
    }
}
