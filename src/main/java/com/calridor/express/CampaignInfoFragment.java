package com.calridor.express;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calridor.express.ui.CampaignInfoView;
import com.calridor.express.ui.menu.CampaignMenuItem;

import io.binstream.github.demo.tw.R;

public class CampaignInfoFragment extends Fragment {

    private CampaignMenuItem menuItem;

    private CampaignInfoView campaignInfoView;

    /**
     * The menu item is held only in this field, not in the fragment arguments.
     */
    public CampaignInfoFragment(CampaignMenuItem menuItem) {
        this.menuItem = menuItem;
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

        // This runs after onCreateView, so campaignInfoView is set. menuItem must be non-null
        // here.
        campaignInfoView.setCampaign(menuItem.getCampaign());
    }
}
