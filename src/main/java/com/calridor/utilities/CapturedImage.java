package com.calridor.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A photo just taken, with the rotation that makes it upright.
 */
public class CapturedImage {
    private Bitmap bitmap;
    private int rotation;
    private volatile boolean saved;

    public CapturedImage(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    /**
     * Turns the photo upright into a mutable ARGB_8888 bitmap, which effects can draw into, and
     * recycles the one taken. Does nothing the second time.
     */
    public synchronized void load() {
        if (bitmap == null || (rotation % 360 == 0 && bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888)) {
            return;
        }
        boolean turned = rotation % 180 != 0;
        int w = turned ? bitmap.getHeight() : bitmap.getWidth();
        int h = turned ? bitmap.getWidth() : bitmap.getHeight();
        Bitmap upright = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Matrix m = new Matrix();
        m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        m.postRotate(rotation);
        m.postTranslate(w / 2f, h / 2f);
        new Canvas(upright).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        bitmap.recycle();
        bitmap = upright;
        rotation = 0;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Frees the bitmap.
     */
    public synchronized void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }
}
