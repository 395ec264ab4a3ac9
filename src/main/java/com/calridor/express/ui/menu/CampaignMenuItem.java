/*
 * Wraps a Campaign as a menu entry that returns it through getCampaign.
 */
package com.calridor.express.ui.menu;

import com.calridor.webservices.model.Campaign;

/**
 * The menu entry of a campaign, labelled with its name.
 */
public class CampaignMenuItem extends ToolMenuItem {
    private final Campaign campaign;

    public CampaignMenuItem(Campaign campaign) {
        // The id prefixes the name: a campaign named Summer gets campaign.Summer.
        super(null, "campaign." + campaign.getName(), campaign.getName(), null);
        this.campaign = campaign;
    }

    public Campaign getCampaign() {
        return campaign;
    }
}
