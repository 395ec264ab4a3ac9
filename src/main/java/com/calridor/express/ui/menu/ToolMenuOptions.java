/*
 * A plain holder with public fields that the caller fills in before the menu is shown.
 */
package com.calridor.express.ui.menu;

/**
 * How ToolManager shows a menu: layoutType 0 is the plain panel; selectedIndex is the entry that
 * starts active, -1 for none.
 */
public class ToolMenuOptions {
    public int layoutType;
    public int selectedIndex = -1;
}
