/*
 * Re-exports the save-size options layout id from R.
 */
package app.core;

import io.binstream.github.demo.tw.R;

/**
 * Layout ids by resource name: each field is the R field of its name.
 */
public final class Layouts {
  public static final int save_size_options = R.layout.save_size_options;
}
