/*
 * Pixel sizes for menu thumbnails and for the touch frames of on-canvas widgets, kept as constants
 * in a class that is never instantiated, so every user reads the same values.
 */
package com.calridor.express.ui.menu;

/**
 * Sizes shared by the menus and the on-canvas widgets, in pixels.
 */
public final class MenuConstants {
  /** Padding around a thumbnail of a pack that keeps its aspect ratio. */
  public static final int PACK_ITEM_PADDING = 8;

  /** The smallest side of a widget's touch frame. */
  public static final int MIN_FRAME_SIZE = 100;

  /** Padding around a widget's content that still counts as a touch on it. */
  public static final int FRAME_PADDING = 20;

  private MenuConstants() {
  }
}
