/*
 * Re-exports the R string ids used by the save and share screens: titles, error and network
 * messages, size labels and posting results.
 */
package app.core;

import io.binstream.github.demo.tw.R;

/**
 * String ids of the save and share screens, by resource name: each field is the R field of its
 * name.
 */
public final class ResourceIds {
  public static final int check_network_connection = R.string.check_network_connection;

  public static final int check_network_connection_or_choose_smaller_size = R.string.check_network_connection_or_choose_smaller_size;

  /**
   * error and error_message are two separate ids; each field maps only its own name.
   */
  public static final int error = R.string.error;

  public static final int error_message = R.string.error_message;

  public static final int error_out_of_memory = R.string.error_out_of_memory;

  public static final int export = R.string.export;

  public static final int failed_to_post_on = R.string.failed_to_post_on;

  /**
   * A string id; ViewIds has max, medium and small under the same names, but those hold R.id
   * values, so the two sets of ints are not interchangeable.
   */
  public static final int max = R.string.max;

  public static final int medium = R.string.medium;

  public static final int posting = R.string.posting;

  public static final int save_failed = R.string.save_failed;

  public static final int save_message = R.string.save_message;

  public static final int save_title = R.string.save_title;

  public static final int sdcard_not_available = R.string.sdcard_not_available;

  public static final int share_client_twitter_name = R.string.share_client_twitter_name;

  public static final int small = R.string.small;

  public static final int successfully_posted_on = R.string.successfully_posted_on;

  public static final int valid_between = R.string.valid_between;
}
