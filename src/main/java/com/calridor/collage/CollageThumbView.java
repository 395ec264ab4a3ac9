/*
 * Draws one collage layout as outlined rectangles. Each rectangle's normalized coordinates are
 * scaled to the view, and the horizontal extent is compressed by the view's height/width ratio
 * around the centre line. strokePaint is static and shared by every instance: its width is set
 * once through setPaintStrokeWidth, and its color filter is set on each draw to tint selected
 * thumbnails.
 */
package com.calridor.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import io.binstream.github.demo.tw.R;

import java.util.List;

/**
 * Thumbnail view for the collage strip.
 */
public class CollageThumbView extends View {
    private int selectedColor = 0;
    private static Paint strokePaint = new Paint();

    static {
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    private CollageRectList item;

    public CollageThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadColors(context);
    }

    public CollageThumbView(Context context) {
        super(context);
        loadColors(context);
    }

    private void loadColors(Context context) {
        selectedColor = getResources().getColor(R.color.card_view_label_selected_color);
    }

    public static void setPaintStrokeWidth(int strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // setItem must be called before the first draw, because item is read here directly.
        float ratio = (float)getHeight() / (float)getWidth();
        List<RectF> rectList = item.getRects();
        if (rectList == null) {
            return;
        }

        if (isSelected()) {
            PorterDuffColorFilter selectedColorFilter =
                    new PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);

            // Because the paint is shared, the filter is set or cleared on every draw; otherwise a
            // selected thumbnail's tint would carry over to the next one drawn.
            strokePaint.setColorFilter(selectedColorFilter);
        } else {
            strokePaint.setColorFilter(null);
        }
        
        for (int i = 0; i < rectList.size(); ++i) {
            RectF rect = rectList.get(i);

            // With a view 100 wide and 50 high the ratio is 0.5, so left 0 maps to ((0 - 0.5) ×
            // 0.5 + 0.5) × 100 = 25 and right 1 maps to 75. Top and bottom scale directly by the
            // height.
            int left = (int) (((rect.left - 0.5f) * ratio + 0.5f) * getWidth());
            int top = (int) (rect.top * getHeight());
            int right = (int)(((rect.right - 0.5f) * ratio + 0.5f) * getWidth());
            int bottom = (int)(rect.bottom * getHeight());

            canvas.drawRect(left,
                            top,
                            right,
                            bottom,
                            strokePaint);
        }
    }

    public void setItem(CollageRectList item) {
        // Setting the item redraws the thumbnail.
        this.item = item;
        invalidate();
    }

}
