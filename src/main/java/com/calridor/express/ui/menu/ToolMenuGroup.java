/*
 * Children add themselves to this list when they are built with the group as their parent, so the
 * panel sees them in the order they were made.
 */
package com.calridor.express.ui.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu entry that holds other entries, in the order they were made; its panel shows them.
 */
public class ToolMenuGroup extends ToolMenuItem {
    private final List<ToolMenuItem> items = new ArrayList<>();

    /**
     * icon names the group's picture and type its kind; the panel shows neither.
     */
    public ToolMenuGroup(ToolMenuItem parent, String key, String label, String icon, int type) {
        // A group holds no tool, and icon and type are not kept.
        super(parent, key, label, null);
    }

    public List<ToolMenuItem> getItems() {
        return items;
    }
}
