/*
 * Bitmap transform view that shrinks a fitted bitmap to at most half of the crop rect along its
 * longer side, and can spread several items along a diagonal through the crop center.
 * setPagedBitmap records the page index before passing the bitmap to setBitmap. resetPosition has
 * an empty body, so the inherited reset does not run.
 */
package com.calridor.express.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;

public class ScaledImageView extends BitmapTransformView {

  /**
   * -1 until setPagedBitmap supplies an index.
   */
  private int pageIndex = -1;

  public ScaledImageView(Context context, RectF crop) {
    super(context, crop);
  }

  public void setPagedBitmap(Bitmap bitmap, int index) {
    pageIndex = index;
    setBitmap(bitmap);
  }

  @Override
  protected void fitBitmap() {
    if (bitmap == null) {
      return;
    }

    // Example: crop width 800 and a 1000x600 bitmap give 1000 > 400, so the scale is multiplied by
    // 0.4; a bitmap 300 wide keeps its scale.
    if (bitmap.getWidth() >= bitmap.getHeight()) {
      if (bitmap.getWidth() > cropRect.width() * 0.5f) {
        float aspectFitScale = cropRect.width() * 0.5f / bitmap.getWidth();
        setScale(getScale() * aspectFitScale);
      }
    }
    else {
      if (bitmap.getHeight() > cropRect.height() * 0.5f) {
        float aspectFitScale = cropRect.height() * 0.5f / bitmap.getHeight();
        setScale(getScale() * aspectFitScale);
      }
    }
  }

  public int getPageIndex() {
    return pageIndex;
  }

  public void arrangeItems(int itemCount, int index) {
    if (cropRect.isEmpty()) {
      return;
    }
    // An even count is raised by one, so the items have a middle index with equal halves on each
    // side.
    if (itemCount % 2 == 0) {
      itemCount++;
    }
    // Index 0 keeps the current center; an item count of 1 always ends here, so midIndex below is
    // never 0.
    index = index % itemCount;
    if (index == 0) {
      return;
    }
    int midIndex = (itemCount - 1) / 2;

    float midXScale = 0.3f;
    float midYScale = 0.3f;

    // Example: itemCount 5 gives midIndex 2; with crop width 1000, spacingX is 150, indices 1 and
    // 2 move right by 150 and 300, and indices 3 and 4 become 2 and 1 and move left by 300 and
    // 150.
    float spacingX = (cropRect.width() * midXScale) / midIndex;
    float spacingY = (cropRect.height() * midYScale) / midIndex;

    if (index <= midIndex) {
      center[0] = cropRect.centerX() + spacingX * index;
      center[1] = cropRect.centerY() + spacingY * index;
    }
    else {
      index = itemCount - index;
      center[0] = cropRect.centerX() - spacingX * index;
      center[1] = cropRect.centerY() - spacingY * index;
    }
    // Keeps the relative center in step, so a later crop change keeps this placement.
    updateRelativeCenter();
  }

  @Override
  protected void resetPosition() {
  }
}
