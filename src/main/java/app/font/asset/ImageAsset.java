package app.font.asset;

import android.content.Context;
import android.os.Parcelable;

/**
 * An image source that can travel in a Parcel.
 */
public interface ImageAsset
    extends BitmapGenerator, Parcelable
{
    // Width and height of the image, {0, 0} when unknown.
    int[] getDimensions(Context context);
}
