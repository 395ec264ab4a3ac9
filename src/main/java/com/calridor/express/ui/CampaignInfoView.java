package com.calridor.express.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calridor.webservices.model.Campaign;

import io.binstream.github.demo.tw.R;

/**
 * Shows a campaign's name and description.
 */
public class CampaignInfoView extends LinearLayout {

    public CampaignInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCampaign(Campaign campaign) {
        ((TextView) findViewById(R.id.campaign_name)).setText(campaign.getName());
        ((TextView) findViewById(R.id.campaign_description)).setText(campaign.getDescription());
    }
}
