/*
 * Inflates a ToolsGroupView into a container and relays its events. An entry tap records the index
 * and reports success to the tool listener, Done asks the menu listener to open the editor, and an
 * empty panel is reported through onEmpty. Set listeners before attach, since the empty check runs
 * only once there. getOperation and getDoneButton need attach to have run, because container and
 * panel stay null until then.
 */
package com.calridor.express.tools;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calridor.collage.CollageView;
import com.calridor.express.operation.CollageEditOperation;
import com.calridor.express.ui.ToolsGroupView;
import com.calridor.express.ui.menu.ToolMenuItem;
import com.calridor.express.ui.menu.ToolMenuOptions;

import io.binstream.github.demo.tw.R;

/**
 * Shows a tool menu in a screen's container: the entries of a group as a panel with a Done
 * button. A tapped entry becomes the active tool and goes to the tool listener; Done goes to the
 * menu listener.
 */
public class ToolManager {

    public interface Listener {
        /**
         * Done was pressed: the work goes on in the editor.
         */
        void openEditor();

        /**
         * The menu entry attached has no entries to show.
         */
        void onEmpty();
    }

    private Tool.Listener toolListener;
    private Listener menuListener;
    private ViewGroup container;
    private ToolsGroupView panel;
    /**
     * Stays -1 until attach copies options.selectedIndex.
     */
    private int activeToolIndex = -1;

    public void setToolListener(Tool.Listener toolListener) {
        this.toolListener = toolListener;
    }

    public void setMenuListener(Listener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * 0 for a plain collage, 1 for one made from a template; taken as given: both show the same
     * panel.
     */
    public void setEditMode(int editMode) {
    }

    /**
     * Adds the panel of the menu entry to the container. This panel needs neither the canvas the
     * tools draw on nor a saved state; both may be null.
     */
    public void attach(ViewGroup container, View canvas, ToolMenuItem menuItem, ToolMenuOptions options, Bundle savedState) {
        panel = (ToolsGroupView) LayoutInflater.from(container.getContext()).inflate(R.layout.tools_group_view, container, false);
        // Inflated with attachToRoot false so it takes the container's layout params, then added
        // here.
        container.addView(panel);
        this.container = container;
        activeToolIndex = options.selectedIndex;
        // Both listeners are read when a tap happens, so a listener set after attach is still used
        // for later taps.
        panel.setOnEntryClickListener(index -> {
            activeToolIndex = index;
            if (toolListener != null) {
                toolListener.onActivityResultFlag(true);
            }
        });
        panel.getDoneButton().setOnClickListener(v -> {
            if (menuListener != null) {
                menuListener.openEditor();
            }
        });
        // A panel that shows nothing, such as a group with no items, triggers onEmpty; with no
        // menu listener it goes unreported.
        if (panel.setMenuItem(menuItem) == 0 && menuListener != null) {
            menuListener.onEmpty();
        }
    }

    /**
     * The operation of the collage view in the container.
     */
    public CollageEditOperation getOperation() {
        // Expects a CollageView with the id collageView inside the container given to attach.
        return ((CollageView) container.findViewById(R.id.collageView)).getOperation();
    }

    public View getDoneButton() {
        return panel.getDoneButton();
    }

    /**
     * The index of the entry tapped last, or the options' selectedIndex before any.
     */
    public int getActiveToolIndex() {
        return activeToolIndex;
    }
}
