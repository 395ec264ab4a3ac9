/*
 * Wraps a Uri as a generator source. Both generate overloads, the dimensions, the thumbnail, the
 * cache path and writeTo each pass the Uri to a utility call. The Uri is the only state and the
 * only parcelled value.
 */
package app.font.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;

import com.calridor.utilities.BitmapUtils;
import com.calridor.utilities.Logger;
import com.calridor.utilities.MessageUtils;
import com.calridor.utilities.UriImage;

import java.io.File;
import java.io.IOException;

public class UriAsset
    implements GeneratorSource
{
    public static final Creator<UriAsset> CREATOR = new Creator<UriAsset>() {
        @Override
        public UriAsset createFromParcel(Parcel in) {
            return new UriAsset(in);
        }

        @Override
        public UriAsset[] newArray(int size) {
            return new UriAsset[size];
        }
    };

    private final Uri uri;

    public Uri getUri() {
        return uri;
    }

    public UriAsset(Uri uri) {
        // Checks for a null Uri up front, because every method below and writeToParcel hand the
        // Uri on.
        Logger.check(uri != null, "Uri cannot be null.");
        this.uri = uri;
    }

    @Override
    public Bitmap generate(Context context, Bitmap dest, int maxWidth, int maxHeight, TransformOptions options) throws IOException
    {
        // dest is not used; the result is the bitmap BitmapUtils.loadBitmap returns.
        return BitmapUtils.loadBitmap(context, uri, maxWidth, maxHeight, options);
    }

    @Override
    public Bitmap generate(
            Context context,
            Bitmap dest,
            int maxWidth,
            int maxHeight,
            Rect cacheRect,
            TransformOptions options
    ) throws IOException
    {
        return BitmapUtils.loadBitmap(
                context, uri,
                maxWidth, maxHeight,
                cacheRect, options
        );
    }

    @Override
    public int[] getDimensions(Context context)
    {
        try {
            return BitmapUtils.getDimensions(context, uri);
        } catch ( IOException e ) {
            e.printStackTrace();
            // Returns {0, 0} instead of throwing when the size cannot be read.
            return new int[2];
        }
    }

    @Override
    public UriImage getThumbnail(Context context)
    {
        return new UriImage(context, uri);
    }

    @Override
    public String getCachePath(Context context)
    {
        return MessageUtils.getCachePath(context, uri);
    }

    @Override
    public void writeTo(Context context, File out)
        throws IOException
    {
        BitmapUtils.copyTo(context, uri, out);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(uri, flags);
    }

    /**
     * Private because only CREATOR rebuilds an instance; it reads back the single Uri that
     * writeToParcel writes.
     */
    private UriAsset(Parcel in)
    {
        uri = in.readParcelable(Uri.class.getClassLoader());
    }
}
