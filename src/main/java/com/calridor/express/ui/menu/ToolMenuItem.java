/*
 * On construction each entry joins its parent group's list and registers itself by key in one
 * process-wide map. find looks entries up in that map, and the last entry built with a given key
 * wins.
 */
package com.calridor.express.ui.menu;

import com.calridor.express.tools.Tool;

import java.util.HashMap;
import java.util.Map;

/**
 * An entry of the tool menus: a group's entry, or one that opens a tool. Entries are found again
 * by key, e.g. by a tool panel that the framework recreates; a newer entry takes over its key.
 */
public class ToolMenuItem {
    /**
     * This map is static, so it outlives any one menu; entries are only ever added or replaced,
     * never removed.
     */
    private static final Map<String, ToolMenuItem> byKey = new HashMap<>();

    private final String key;
    private final String label;
    private final Tool tool;

    /**
     * The entry is added to the parent when the parent is a group; tool may be null.
     */
    public ToolMenuItem(ToolMenuItem parent, String key, String label, Tool tool) {
        this.key = key;
        this.label = label;
        this.tool = tool;
        // A null parent, or a parent that is not a group, leaves the entry unattached but still
        // registered by key.
        if (parent instanceof ToolMenuGroup) {
            ((ToolMenuGroup) parent).getItems().add(this);
        }
        byKey.put(key, this);
    }

    /**
     * The last entry made with the key, or null.
     */
    public static ToolMenuItem find(String key) {
        return byKey.get(key);
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public Tool getTool() {
        return tool;
    }
}
