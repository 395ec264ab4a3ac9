/*
 * Re-exports the width dimension id of the save-size dialog from R.
 */
package app.core;

import io.binstream.github.demo.tw.R;

/**
 * Dimension ids by resource name: each field is the R field of its name.
 */
public final class DimenIds {
  public static final int save_size_dialog_width = R.dimen.save_size_dialog_width;
}
