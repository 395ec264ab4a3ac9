/*
 * Both generate forms end in BitmapUtils.loadBitmap with the stored Uri; the shorter form only
 * adds a null cache rect.
 */
package app.font.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;

import com.calridor.utilities.BitmapUtils;

import java.io.IOException;

/**
 * A gallery image shown as a thumbnail, read through its Uri and turned by its orientation; the
 * media store id names the same image.
 */
public class ThumbnailSource
    implements BitmapGenerator
{
    private final Uri uri;
    private final int orientation;

    public ThumbnailSource(long id, Uri uri, int orientation)
    {
        this.uri = uri;
        this.orientation = orientation;
    }

    @Override
    public Bitmap generate(Context context, Bitmap dest, int maxWidth, int maxHeight, Rect cacheRect, TransformOptions options)
        throws IOException
    {
        // Writes into the caller's options, so options must not be null, and they keep this
        // orientation after the call.
        options.orientation = orientation;
        // maxWidth, maxHeight and cacheRect pass through unchanged.
        return BitmapUtils.loadBitmap(context, uri, maxWidth, maxHeight, cacheRect, options);
    }

    @Override
    public Bitmap generate(Context context, Bitmap dest, int maxWidth, int maxHeight, TransformOptions options)
        throws IOException
    {
        return generate(context, dest, maxWidth, maxHeight, null, options);
    }
}
