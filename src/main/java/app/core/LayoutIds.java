/*
 * Re-exports the custom save and social share layout ids from R.
 */
package app.core;

import io.binstream.github.demo.tw.R;

/**
 * Layout ids by resource name: each field is the R field of its name.
 */
public final class LayoutIds {
  public static final int custom_save = R.layout.custom_save;

  public static final int social_share = R.layout.social_share;
}
