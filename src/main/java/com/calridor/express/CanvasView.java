/*
 * Declares what an image editing surface offers the rest of the app. It sets and reads the bitmap
 * and its matrix, the canvas size and centre, the clip, draw and crop rectangles, zoom, the active
 * Tool, a color filter and GPU rendering. It also maps a touch point into a float array the caller
 * supplies. Three nested interfaces let callers react to single taps, long presses and image
 * changes.
 */
package com.calridor.express;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.calridor.express.tools.Tool;

public interface CanvasView {

    void reset();

    void setZoom(float zoom);

    void applyTransform(float value, float distance, Matrix baseMatrix);

    void setCanvasSize(int width, int height);

    void setImageMatrix(Matrix matrix);

    void setClipRect(RectF clipRect);

    void setClipRectWithMatrix(RectF clipRect, Matrix iMatrix);

    void setOnImageChangeListener(ChangeListener listener);

    boolean mapPoint(float touchX, float touchY, float[] touchedPoint);

    void setDrawRect(RectF drawRect);

    void setCropRect(RectF cropRect);

    float getCanvasCenterX();

    float getCanvasCenterY();

    int getCanvasHeight();

    int getCanvasWidth();

    Bitmap getImage();

    Matrix getImageMatrix();

    Tool getTool();

    void invalidate();

    void setColorFilter(ColorFilter filter);

    void setGPURenderingEnabled(boolean enabled);

    void setImage(Bitmap bitmap);

    void setImageAutoFit(Bitmap bitmap);

    void setOnLongPressListener(LongPressListener longPressListener);

    void setOnSingleTapUpListener(SingleTapListener singleTapListener);

    void setTool(Tool tool);

    void setViewVisibility(int visibility);

    interface SingleTapListener {
        boolean onSingleTapUp();
    }

    /**
     * The start and end of a press arrive as two separate calls.
     */
    interface LongPressListener {
        void onLongPressStart();

        void onLongPressEnd();
    }

    interface ChangeListener {
        void onChanged();
    }
}
