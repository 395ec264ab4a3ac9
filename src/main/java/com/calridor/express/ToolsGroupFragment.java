/*
 * Shows the inherited menuItem in a ToolsGroupView inflated from tools_group_view. saveState
 * records the item's key under active.tool.key when there is an item. onViewCreated hands the item
 * to the view that onCreateView has just set.
 */
package com.calridor.express;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calridor.express.ui.ToolsGroupView;

import io.binstream.github.demo.tw.R;

public class ToolsGroupFragment extends BaseToolsFragment {

    @Override
    protected void saveState(Bundle bundle) {
        if (menuItem != null) {
            bundle.putString("active.tool.key", menuItem.getKey());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        toolsGroupView = (ToolsGroupView) inflater.inflate(R.layout.tools_group_view, container, false);
        return toolsGroupView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolsGroupView.setMenuItem(menuItem);
    }
}
