/*
 * Exposes one string id from the app's R class as a constant with the same name.
 */
package core.base;

import io.binstream.github.demo.tw.R;

/**
 * String ids of the server client, by resource name: each field is the R field of its name.
 */
public final class ResourceIds {
  public static final int download_invalid = R.string.download_invalid;
}
