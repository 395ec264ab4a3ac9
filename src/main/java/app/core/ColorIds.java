/*
 * Re-exports the accent and disabled-label colour ids from R as static fields.
 */
package app.core;

import io.binstream.github.demo.tw.R;

/**
 * Colour ids by resource name: each field is the R field of its name.
 */
public final class ColorIds {
  public static final int color_accent = R.color.color_accent;

  public static final int label_disabled_color = R.color.label_disabled_color;
}
