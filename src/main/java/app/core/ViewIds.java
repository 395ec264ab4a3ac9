/*
 * Re-exports the R view ids of the save and share layouts (quality and format choices, size
 * fields, slider and buttons) as static fields.
 */
package app.core;

import io.binstream.github.demo.tw.R;

/**
 * View ids by resource name: each field is the R field of its name.
 */
public final class ViewIds {
  public static final int cancel_button = R.id.cancel_button;

  /**
   * countDown keeps R's camel case while the others are snake case; each field copies its R name
   * as it stands.
   */
  public static final int countDown = R.id.countDown;

  public static final int custom = R.id.custom;

  public static final int default_check = R.id.default_check;

  public static final int edit_height = R.id.edit_height;

  public static final int edit_width = R.id.edit_width;

  public static final int high = R.id.high;

  public static final int jpeg = R.id.jpeg;

  public static final int low = R.id.low;

  /**
   * A view id; app.core.ResourceIds has fields named max, medium and small that hold string ids
   * instead.
   */
  public static final int max = R.id.max;

  public static final int medium = R.id.medium;

  public static final int ok_button = R.id.ok_button;

  public static final int percentage = R.id.percentage;

  public static final int png = R.id.png;

  public static final int post = R.id.post;

  public static final int quality_options = R.id.quality_options;

  public static final int save_options = R.id.save_options;

  public static final int save_size = R.id.save_size;

  public static final int share_title = R.id.share_title;

  public static final int slider = R.id.slider;

  public static final int small = R.id.small;

  public static final int text = R.id.text;

  public static final int thumbnail = R.id.thumbnail;
}
