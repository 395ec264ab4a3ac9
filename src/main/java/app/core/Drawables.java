/*
 * Re-exports the ripple background drawable id from R.
 */
package app.core;

import io.binstream.github.demo.tw.R;

/**
 * Drawable ids by resource name: each field is the R field of its name.
 */
public final class Drawables {
  public static final int ripple_bg = R.drawable.ripple_bg;
}
