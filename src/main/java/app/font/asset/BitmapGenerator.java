package app.font.asset;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.IOException;

/**
 * Null means nothing was produced; BitmapGeneratorChain then moves on or falls back to
 * postProcess.
 */
public interface BitmapGenerator
{
    /**
     * Generate a bitmap.
     *
     * @param destBitmap if not null, this method have no reason to allocate one.
     */
    Bitmap generate(Context context, Bitmap destBitmap, int maxWidth, int maxHeight, Rect cacheRect, TransformOptions options)
            throws IOException;

    /**
     * Generate a bitmap.
     *
     * @param destBitmap if not null, this method have no reason to allocate one.
     */
    Bitmap generate(Context context, Bitmap destBitmap, int maxWidth, int maxHeight, TransformOptions options)
            throws IOException;
}
