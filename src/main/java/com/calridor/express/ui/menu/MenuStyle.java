/*
 * Holds the text size that new text widgets start with, in a class that is never instantiated.
 */
package com.calridor.express.ui.menu;

/**
 * Text styles of the menus and the on-canvas widgets.
 */
public final class MenuStyle {
  /** Text size of a new text widget, in pixels. */
  public static final float DEFAULT_TEXT_SIZE = 40f;

  private MenuStyle() {
  }
}
