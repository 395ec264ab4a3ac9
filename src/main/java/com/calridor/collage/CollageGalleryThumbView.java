/*
 * Base for gallery thumbnails that draw their own bitmap. fitSourceRect works out which part of
 * the bitmap fills a destination rect without stretching it.
 */
package com.calridor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * A gallery thumbnail that a subclass draws itself, its image centre-cropped into a rect.
 */
public class CollageGalleryThumbView extends SelectedThumbView {

    public CollageGalleryThumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CollageGalleryThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageGalleryThumbView(Context context) {
        super(context);
    }

    /**
     * The middle part of the bitmap with the aspect of dest: a 200x100 bitmap into a square gives
     * (50, 0, 150, 100).
     */
    protected void fitSourceRect(Rect source, RectF dest, Bitmap bitmap) {
        // Taking the smaller ratio gives the largest source that fits both sides. A 100x300 bitmap
        // into a 100x50 rect gives min(1, 6) = 1, so the source is 100x50 and sits at top (300 -
        // 50) / 2 = 125, which gives (0, 125, 100, 175).
        float scale = Math.min(bitmap.getWidth() / dest.width(), bitmap.getHeight() / dest.height());
        int width = (int) (dest.width() * scale);
        int height = (int) (dest.height() * scale);
        source.left = (bitmap.getWidth() - width) / 2;
        source.top = (bitmap.getHeight() - height) / 2;
        source.right = source.left + width;
        source.bottom = source.top + height;
    }
}
