/*
 * Drawable that scales its bitmap to cover its bounds while keeping the aspect ratio, centered so
 * that any overflow is split equally on both sides. setBitmap must run before draw does anything.
 * Alpha and color filter changes go to the shared paint and request a redraw.
 */
package com.calridor.express.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.calridor.utilities.Logger;

public class FitBitmapDrawable extends Drawable {

  private Bitmap bitmap;
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
  private final Rect boundsRect = new Rect();

  /**
   * Cached as floats so the scale divisions in draw are floating point.
   */
  private float bitmapWidth;
  private float bitmapHeight;

  public void setBitmap(Bitmap bitmap) {
    Logger.assertTrue(bitmap != null, "Bitmap should not be null");
    this.bitmap = bitmap;
    bitmapWidth = this.bitmap.getWidth();
    bitmapHeight = this.bitmap.getHeight();
  }

  @Override
  public void draw(Canvas canvas) {
    if (bitmap == null) {
      return;
    }
    float viewWidth = getBounds().width();
    float viewHeight = getBounds().height();

    float scaleW = viewWidth / bitmapWidth;
    float scaleH = viewHeight / bitmapHeight;

    // The larger ratio makes both sides cover the bounds. Example: bounds 200x100 and bitmap
    // 100x100 give scaleW 2 and scaleH 1, so scale 2 and a 200x200 rect with top -50, extending 50
    // px past the top and bottom.
    float scale = (scaleW > scaleH) ? scaleW : scaleH;

    int scaledW = (int) (bitmapWidth * scale);
    int scaledH = (int) (bitmapHeight * scale);

    int left = (int) ((viewWidth - scaledW) / 2f);
    int top = (int) ((viewHeight - scaledH) / 2f);
    int right = (int) ((viewWidth + scaledW) / 2f);
    int bottom = (int) ((viewHeight + scaledH) / 2f);
    boundsRect.set(left, top, right, bottom);
    // The rect is computed from a 0,0 origin and then moved to where the bounds actually start.
    boundsRect.offset(getBounds().left, getBounds().top);
    canvas.drawBitmap(bitmap, null, boundsRect, paint);
  }

  @Override
  public void setAlpha(int alpha) {
    // An unchanged alpha causes no redraw.
    if (alpha != paint.getAlpha()) {
      paint.setAlpha(alpha);
      invalidateSelf();
    }
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
    invalidateSelf();
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  @Override
  public int getOpacity() {
    return PixelFormat.UNKNOWN;
  }
}
