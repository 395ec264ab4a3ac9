/*
 * Re-exports the R string ids naming the pack kinds (border, effect, font, overlay and sticker),
 * one field each.
 */
package app.editor;

import io.binstream.github.demo.tw.R;

/**
 * String ids of the pack kinds, by resource name: each field is the R field of its name.
 */
public final class ResourceIds {
  public static final int border = R.string.border;

  public static final int effect = R.string.effect;

  public static final int font = R.string.font;

  public static final int overlay = R.string.overlay;

  public static final int sticker = R.string.sticker;
}
