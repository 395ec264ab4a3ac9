/*
 * Base for the editor's tool panels. The host sets menuItem before the panel is shown. A fragment
 * recreated by the framework gets it back in onViewCreated by looking up the string saved under
 * active.tool.key. The panel's Done button is wired to the host activity.
 */
package com.calridor.express;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calridor.express.tools.Tool;
import com.calridor.express.ui.ToolsGroupView;
import com.calridor.express.ui.menu.ToolMenuItem;

/**
 * A fragment that shows the panel of a tool menu entry. saveState keeps the entry's key, and a
 * fragment that the framework recreates finds the entry again by it. Done goes to the host
 * activity, which is a Tool.Listener.
 */
public abstract class BaseToolsFragment extends Fragment {

    protected ToolMenuItem menuItem;

    protected ToolsGroupView toolsGroupView;

    public BaseToolsFragment setMenuItem(ToolMenuItem menuItem) {
        this.menuItem = menuItem;
        return this;
    }

    protected abstract void saveState(Bundle bundle);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A menuItem that is already set, for example through setMenuItem, takes priority over the
        // saved key.
        if (menuItem == null && savedInstanceState != null) {
            menuItem = ToolMenuItem.find(savedInstanceState.getString("active.tool.key"));
        }
        // toolsGroupView must be set by the subclass before this runs, and the host activity must
        // implement Tool.Listener, because the click handler casts it.
        toolsGroupView.getDoneButton().setOnClickListener(v -> ((Tool.Listener) getActivity()).onActivityResultFlag(true));
    }
}
