/*
 * Exposes the R string ids of the share subject and share text as static fields of the app
 * package.
 */
package app;

import io.binstream.github.demo.tw.R;

/**
 * String ids of the share texts, by resource name: each field is the R field of its name.
 */
public final class ResourceIds {
  public static final int sharing_subject = R.string.sharing_subject;

  public static final int sharing_text = R.string.sharing_text;
}
