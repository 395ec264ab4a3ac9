/*
 * Shows a campaign's details in a CampaignInfoView inflated from the campaign_info layout. The
 * constructor keeps the menu item in a field and also stores its key in the arguments. That way
 * onViewCreated can find the item through ToolMenuItem.find after the framework recreates the
 * fragment with the empty constructor.
 */
package com.calridor.express;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calridor.express.ui.CampaignInfoView;
import com.calridor.express.ui.menu.CampaignMenuItem;
import com.calridor.express.ui.menu.ToolMenuItem;

import io.binstream.github.demo.tw.R;

public class CampaignInfoFragment extends Fragment {

    private CampaignMenuItem menuItem;

    private CampaignInfoView campaignInfoView;

    /**
     * The framework recreates the fragment with this constructor; the menu item is then found by
     * the key kept in the fragment arguments.
     */
    public CampaignInfoFragment() {
    }

    public CampaignInfoFragment(CampaignMenuItem menuItem) {
        this.menuItem = menuItem;
        Bundle arguments = new Bundle();
        arguments.putString("campaign.key", menuItem.getKey());
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        campaignInfoView =
                (CampaignInfoView) inflater.inflate(R.layout.campaign_info, container, false);
        return campaignInfoView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onCreateView has already run, so campaignInfoView is set. The cast requires the stored
        // key to still map to a CampaignMenuItem.
        if (menuItem == null) {
            menuItem = (CampaignMenuItem) ToolMenuItem.find(getArguments().getString("campaign.key"));
        }

        campaignInfoView.setCampaign(menuItem.getCampaign());
    }
}
