/*
 * Re-exports four string ids from the app's R class under the same names, so other code can use
 * them as plain constants.
 */
package core.framework;

import io.binstream.github.demo.tw.R;

/**
 * String ids of the save service and the save sizes, by resource name: each field is the R field
 * of its name.
 */
public final class ResourceIds {
  public static final int max = R.string.max;

  public static final int medium = R.string.medium;

  public static final int save_error_unknown = R.string.save_error_unknown;

  public static final int small = R.string.small;
}
