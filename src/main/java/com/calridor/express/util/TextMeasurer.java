/*
 * Helpers that turn text metrics into whole-pixel sizes for widget layout.
 */
package com.calridor.express.util;

import android.text.Layout;
import android.text.TextPaint;

/**
 * Text measures for laying out widget text.
 */
public final class TextMeasurer {
  private TextMeasurer() {
  }

  /**
   * Width in whole pixels of the widest line of text, each line ending at a newline.
   */
  public static int measureWidth(String text, TextPaint paint) {
    // Rounding up keeps the whole line: a desired width of 12.3 becomes 13, where a plain cast
    // would give 12.
    return (int) Math.ceil(Layout.getDesiredWidth(text, paint));
  }
}
