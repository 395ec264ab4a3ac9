/*
 * Keeps the bitmap, the scale and matrixValues (the center, shared with TransformHandler) in step,
 * and turns them into the handler's image rect through updateMatrix. Gestures arrive through
 * translateBy and isScaleValid, which consult the canDrag and isAtLimit hooks before the
 * onTranslate and onScale hooks apply the change. Subclasses override those hooks and fitBitmap to
 * shape the behaviour without touching the matrix code.
 */
package com.calridor.express.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A bitmap placed in the crop rect that TransformHandler's gestures move, scale and turn. At scale
 * 1 the bitmap is drawn at its own size; matrixValues holds its center as fractions of the crop
 * rect. Subclasses fit the bitmap, limit the gestures and read the size of the view that shows it.
 */
public class BitmapTransformView extends TransformHandler {
  protected Bitmap bitmap;
  protected View view;

  /* the center as fractions of the crop rect: the handler's relative center itself */
  protected final float[] matrixValues = relativeCenter;

  /**
   * The multiplier on the bitmap's pixel size; at 1 the bitmap is drawn at its own width and
   * height.
   */
  private float scale = 1f;
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

  public BitmapTransformView(Context context) {
    super(context);
  }

  public BitmapTransformView(Context context, RectF cropRect) {
    super(context, cropRect);
  }

  public void setView(View view) {
    this.view = view;
  }

  /**
   * Starts the bitmap at scale 1, places it and fits it.
   */
  public void setBitmap(Bitmap bitmap) {
    this.bitmap = bitmap;
    // The order matters: scale and position are reset before fitBitmap, so a subclass fits from a
    // known start, and updateMatrix comes last to apply whatever fitBitmap chose.
    scale = 1f;
    resetPosition();
    fitBitmap();
    updateMatrix();
  }

  protected void fitBitmap() {
  }

  protected void resetPosition() {
    matrixValues[0] = 0.5f;
    matrixValues[1] = 0.5f;
  }

  public float getScale() {
    return scale;
  }

  public void setScale(float scale) {
    this.scale = scale;
    updateMatrix();
  }

  /**
   * Rebuilds the draw matrix from matrixValues and the scale.
   */
  protected void updateMatrix() {
    updateCenter();
    if (bitmap == null) {
      // Without a bitmap the image rect collapses to an empty rect at the origin.
      setImageRect(0, 0, 0, 0);
    }
    else {
      // The rect is the bitmap's scaled size; for example, a 400x300 bitmap at scale 1.5 gives
      // 600x450.
      setImageRect(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
    }
  }

  @Override
  protected void translateBy(float deltaX, float deltaY) {
    // A drag that canDrag refuses is dropped whole, not shortened.
    if (canDrag(deltaX, deltaY)) {
      onTranslate(deltaX, deltaY);
    }
  }

  protected void onTranslate(float x, float y) {
    super.translateBy(x, y);
  }

  protected boolean canDrag(float xVelocity, float yVelocity) {
    return true;
  }

  @Override
  protected boolean isScaleValid(float scale) {
    // At the limit a pinch may still enlarge, but not shrink.
    if (scale < 1f && isAtLimit()) {
      return false;
    }
    // onScale has already applied the factor by the time true is returned.
    onScale(scale);
    return true;
  }

  protected void onScale(float scale) {
    // The factor multiplies the scale rather than replacing it: scale 2 pinched by 1.2 becomes
    // 2.4.
    setScale(this.scale * scale);
  }

  protected boolean isAtLimit() {
    return false;
  }

  @Override
  public void reset() {
    super.reset();
    // After the handler's own reset, calling setBitmap with the same bitmap puts the scale back to
    // 1, recenters the bitmap and refits it.
    setBitmap(bitmap);
    onReset();
  }

  protected void onReset() {
  }

  @Override
  protected void onRectChanged(RectF oldRect, RectF newRect) {
    // The first crop rect centers the bitmap; later ones keep its relative place.
    if (oldRect.isEmpty()) {
      resetPosition();
    }
  }

  @Override
  protected void onDrawContent(Canvas canvas) {
    if (bitmap != null) {
      // A null source rect draws the whole bitmap stretched into the image rect;
      // FILTER_BITMAP_FLAG smooths it when it is scaled.
      canvas.drawBitmap(bitmap, null, getImageRect(), paint);
    }
  }
}
