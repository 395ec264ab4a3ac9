/*
 * Re-exports the custom dialog style id from R.
 */
package app.core;

import io.binstream.github.demo.tw.R;

/**
 * Style ids by resource name: each field is the R field of its name.
 */
public final class Styles {
  public static final int custom_dialog = R.style.custom_dialog;
}
