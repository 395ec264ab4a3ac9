/*
 * Limits pan and pinch-zoom gestures on one cropped collage image so its scaled rectangle keeps
 * covering the crop area, and builds the matching draw matrix statically. matrixValues[0] and [1]
 * hold the image centre as fractions of the crop size. computeCropRect turns scale, offset and
 * aspect into an image rectangle in the shared tmpRect. onTranslate and onScale read tmpRect and
 * use clampOffset or clampDelta to keep the image edges at or beyond the crop edges.
 */
package com.calridor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.calridor.express.widget.BitmapTransformView;
import com.calridor.utilities.FloatUtils;

/**
 * Interactive view for editing single cropped collage image
 *
 */
public class CollageCropView extends BitmapTransformView {

    /**
     * Scratch output of computeCropRect, shared by all instances and by applyCropMatrix; callers
     * read it right after the call that fills it.
     */
    private static RectF tmpRect = new RectF();

    public CollageCropView(Context context) {
        super(context);
    }

    /**
     * Width is scale times crop width, height follows the aspect, and offset places the centre
     * within the crop. Crop 200x100 at origin, scale 1.5, aspect 0.75, offset 0.5: a 300x225
     * rectangle from (-50,-62.5) to (250,162.5).
     */
    private static void computeCropRect(float scale, RectF cropRect, float[] offset, float imageCropAspect) {
        float cropWidth = scale * cropRect.width();
        float cropHeight = imageCropAspect * cropWidth;
        float centerX = offset[0] * cropRect.width();
        float centerY = offset[1] * cropRect.height();
        tmpRect.left = centerX - 0.5f * cropWidth + cropRect.left;
        tmpRect.top = centerY - 0.5f * cropHeight + cropRect.top;
        tmpRect.right = tmpRect.left + cropWidth;
        tmpRect.bottom = tmpRect.top + cropHeight;
    }

    /**
     * Returns the factor to apply on top of getScale(); futureCropWidth is the resulting on-screen
     * image height. fitScale replaces it below 1x or when shorter than the crop, and above 2x when
     * also taller than twice the crop.
     */
    private float computeZoom(float scale, float imageCropAspect) {
        float futureCropWidth = cropRect.width() * getScale() * scale * imageCropAspect;
        if ((getScale() * scale < 1.0f) || (futureCropWidth < 1.0f * cropRect.height())) {
            // lower limit for the zoom
            scale = fitScale(1.0f, imageCropAspect);
        } else if ((getScale() * scale > 2.0f) && (futureCropWidth > 2.0f * cropRect.height())) {
            // upper limit for the zoom
            scale = fitScale(2.0f, imageCropAspect);
        }
        return scale;
    }


    /**
     * Returns the factor that brings the binding dimension to inScale times the crop. Crop
     * 200x100, aspect 0.75: height 150 exceeds 100, so width binds and total scale becomes
     * inScale; with aspect 0.25 height binds and inScale 1 gives total 2.
     */
    private float fitScale(float inScale, float  imageCropAspect) {
        float scale = inScale;
        if (imageCropAspect * cropRect.width() > cropRect.height()) {
            // image too wide
            scale /= getScale();
        }
        else {
            // image too tall
            scale = scale * cropRect.height() / (imageCropAspect * cropRect.width() * getScale());
        }
        return scale;
    }



    @Override
    protected void onTranslate(float x, float y) {
        int canvasHeight = view.getHeight();
        int canvasWidth = view.getWidth();
        // Image rectangle at the current scale, so the drag can be limited against its edges.
        computeCropRect(getScale(),
                cropRect, matrixValues, (float) canvasHeight / (float) canvasWidth);
        x = clampOffset(tmpRect.left, tmpRect.right, cropRect.left, cropRect.right, x);
        y = clampOffset(tmpRect.top, tmpRect.bottom, cropRect.top, cropRect.bottom, y);
        super.onTranslate(x, y);
    }


    @Override
    protected boolean isAtLimit() {
        // Compares the crop's aspect with the view's to choose which axis sets the minimum zoom.
        float imageCropAspect = cropRect.height() * view.getWidth() /(cropRect.width() * view.getHeight());
        if (imageCropAspect < 1) {
            return getScale() <= 1.0f;
        } else {
            return getScale() / imageCropAspect < 1.0f;
        }
    }

    @Override
    protected boolean canDrag(float xVelocity, float yVelocity) {
        // Dragging is allowed at any velocity.
        return true;
    }


    /**
     * Shrinks a move that would pull an image edge inside the crop edge on that axis. Image
     * -50..250, crop 0..200, delta -80 gives -50, aligning the right edges.
     */
    private static float clampOffset(float imageMin, float imageMax, float screenMin,
            float screenMax, float delta) {
        if (delta <= 0 && imageMax + delta < screenMax) {
            delta = screenMax - imageMax;
        } else if (delta >= 0 && imageMin + delta > screenMin) {
            delta = screenMin - imageMin;
        }
        return delta;
    }

    /**
     * With no move, returns the shift that brings an uncovered edge back to the crop edge, or
     * zero.
     */
    private static float clampDelta(float imageMin, float imageMax, float screenMin,
            float screenMax) {
        return clampOffset(imageMin, imageMax, screenMin, screenMax, 0.0f);
    }

    @Override
    protected void onScale(float scale) {
        float imageCropAspect = (float) view.getHeight() / (float) view.getWidth();
        scale = computeZoom(scale, imageCropAspect);
        computeCropRect(getScale() * scale, cropRect, matrixValues, imageCropAspect);

        // After zooming, any gap at the crop edges is closed by moving the centre; pixel shifts
        // are stored as fractions of the crop size.
        float deltaX = clampDelta(tmpRect.left, tmpRect.right, cropRect.left, cropRect.right);
        float deltaY = clampDelta(tmpRect.top, tmpRect.bottom, cropRect.top, cropRect.bottom);
        if (!FloatUtils.isEqual(deltaX, 0.0f)) {
            matrixValues[0] += deltaX / cropRect.width();
        }
        if (!FloatUtils.isEqual(deltaY, 0.0f)) {
            matrixValues[1] += deltaY / cropRect.height();
        }
        updateMatrix();
        super.onScale(scale);
    }

    @Override
    protected void onReset() {

    }

    /**
     * Scales about the bitmap centre by the larger of minScale and the fill factor, then moves the
     * centre to its stored offset plus any edge correction. Bitmap 400x300, crop 200x100 at
     * origin, minScale 1, offset 0.5: scale 0.5, and the centre (200,150) maps to (100,50).
     */
    public static void applyCropMatrix(Bitmap bitmap, RectF cropRect, Matrix matrix,
                                       float[] matrixValues, float minScale, float maxScale) {

        final float width = bitmap.getWidth();
        final float height = bitmap.getHeight();

        float centerX = width * 0.5f;
        float centerY = height * 0.5f;

        matrix.reset();
        matrix.setTranslate(centerX, centerY);

        float imageCropAspect = height / width;
        // Scale at which the image height matches the crop height; at least 1 keeps the width
        // filled too.
        float minScreenScale = cropRect.height() * width / (cropRect.width() * height);
        minScreenScale = Math.max(minScreenScale, 1.0f);

        float scale = Math.max(minScale, minScreenScale);
        scale = cropRect.width() * scale/width;

        matrix.preScale(scale, scale);

        matrix.preTranslate(-centerX, -centerY);

        // correct screen offset for the follow up crop
        computeCropRect(Math.max(minScale, minScreenScale),
                cropRect, matrixValues, imageCropAspect);

        float deltaX = clampDelta(tmpRect.left, tmpRect.right, cropRect.left, cropRect.right);
        float deltaY = clampDelta(tmpRect.top, tmpRect.bottom, cropRect.top, cropRect.bottom);

        matrix.postTranslate(matrixValues[0] * cropRect.width() + deltaX + cropRect.left - centerX,
                matrixValues[1] * cropRect.height() + deltaY + cropRect.top- centerY);
    }
}
