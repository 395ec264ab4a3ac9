/*
 * Fills the campaign layout from a Campaign. It looks up each of the campaign's pack ids in every
 * pack list of the StickerRegistry. For each match it adds a button that tracks the choice and
 * opens that pack's tool in the hosting CalridorExpressActivity. The description is wrapped by
 * SeeMoreTextHelper, and the winners button starts WinnersActivity with the campaign's winners as
 * an extra.
 */
package com.calridor.express.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calridor.express.Analytics;
import com.calridor.express.CalridorExpressActivity;
import com.calridor.express.WinnersActivity;
import com.calridor.express.widget.SeeMoreTextHelper;
import com.calridor.framework.StickerRegistry;
import com.calridor.webservices.model.Campaign;

import io.binstream.github.demo.tw.R;

import packs.Pack;
import packs.PackList;

/**
 * Shows a campaign's name, its description cut to three lines (See More shows it whole), its packs
 * that the pack list holds, each opening the editor's pack tool of its kind, and a button that opens
 * its winners.
 */
public class CampaignInfoView extends LinearLayout {
    /** The label of each pack kind's tool, as the editor's tool bar names it. */
    private static final int[] TOOL_LABELS = { R.string.editor_effects, R.string.editor_overlays, R.string.editor_borders, R.string.editor_text, R.string.editor_stickers };

    public CampaignInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCampaign(Campaign campaign) {
        ((TextView) findViewById(R.id.campaign_name)).setText(campaign.getName());
        TextView description = findViewById(R.id.campaign_description);
        description.setText(campaign.getDescription());
        new SeeMoreTextHelper(getContext()).applyExpander(description, 3, "... See More", true);
        ViewGroup packs = findViewById(R.id.campaign_packs);
        // Every list is searched for each id, so a pack found in two lists gets two buttons and an
        // id found nowhere adds none; buttons follow the campaign's pack order.
        for (String packId : campaign.getPacks()) {
            for (PackList list : StickerRegistry.getInstance().getPackLists()) {
                Pack pack = list.findById(packId);
                if (pack != null) {
                    Button button = new Button(getContext());
                    button.setText(pack.getTitle());
                    button.setOnClickListener(v -> {
                        // pack.getKind indexes TOOL_LABELS, so only kinds 0 to 4 have a label, and
                        // the context must be a CalridorExpressActivity.
                        Analytics.trackCampaignPackSelected(campaign.getName(), pack.getTitle());
                        ((CalridorExpressActivity) getContext()).openPackTool(pack.getKind(), TOOL_LABELS[pack.getKind()]);
                    });
                    packs.addView(button);
                }
            }
        }
        findViewById(R.id.campaign_winners).setOnClickListener(v -> getContext().startActivity(
                new Intent(getContext(), WinnersActivity.class).putExtra(WinnersActivity.EXTRA_WINNERS, campaign.getWinners())));
    }
}
