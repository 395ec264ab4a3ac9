/*
 * Draws a string as a transformable widget by laying it out with a StaticLayout and sizing the
 * image rect to that layout. The text, typeface and alignment setters rebuild the layout. Scale
 * steps and rect resizes first multiply the paint's text size and then rebuild, so the rect
 * follows the text. The scale field starts as the reciprocal of the first rect width and is then
 * multiplied by each accepted scale step.
 */
package com.calridor.express.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.calridor.express.util.TextMeasurer;

public class TextWidget extends TransformHandler {
    private TextPaint paint;
    private StaticLayout layout;
    private float scale = 1.0f;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

    public TextWidget(Context context, RectF rect) {
        super(context, rect);

        initPaint(context, rect);

        // With this system feature and a rect narrower than 350, the divisor is 4.5 times larger,
        // so a 200-wide rect gives a scale of 1/900 instead of 1/200.
        if (context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            if(rect.width() < 350)
                scale /= rect.width() * 4.5f;
            else
                scale /= rect.width();
        } else
            scale /= rect.width();
    }

    private void initPaint(Context context, RectF rect) {
        paint = new TextPaint();
        paint.setAntiAlias(true);
        // This is the same feature and width test as in the constructor, so narrow rects under
        // this feature start at text size 20.
        if (context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            if(rect.width() < 350)
                paint.setTextSize(20);
            else
                paint.setTextSize(com.calridor.express.ui.menu.MenuStyle.DEFAULT_TEXT_SIZE);
        } else
            paint.setTextSize(com.calridor.express.ui.menu.MenuStyle.DEFAULT_TEXT_SIZE);
        paint.setColor(Color.WHITE);
    }

    private void updateLayout() {
        // A null text keeps the previous layout and image rect.
        if (text == null) {
            return;
        }
        final int width = TextMeasurer.measureWidth(text, paint);
        // A StaticLayout is fixed once built, so each change builds a new one, using a line
        // spacing of 1.0 with no extra spacing and with font padding included.
        layout = new StaticLayout(text, paint, width, alignment, 1.0f, 0.0f, true);
        setImageRect(0, 0, layout.getWidth(), layout.getHeight());
    }

    @Override
    protected void onDrawContent(Canvas canvas) {
        layout.draw(canvas);
    }

    @Override
    protected boolean isScaleValid(float factor) {
        // Every scale step is accepted. Scale and text size grow by the same factor, so 1.2 turns
        // size 30 into 36.
        scale *= factor;
        paint.setTextSize( paint.getTextSize() * factor );
        updateLayout();
        return true;
    }

    public float getScale() {
        return scale;
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onRectChanged(RectF oldRect, RectF newRect) {
        // An empty old rect means this is the first sizing, so scale is divided by the new width
        // as the constructor does. Otherwise the text follows the width ratio, so going from 200
        // to 300 wide turns size 30 into 45.
        if (oldRect.isEmpty()) {
            scale /= newRect.width();
        } else {
            float factor = newRect.width() / oldRect.width();
            paint.setTextSize( paint.getTextSize() * factor );
        }

        updateLayout();
    }

    public void setText(String text) {
        this.text = text;
        updateLayout();
    }

    /**
     * There is no relayout here because color does not change the text metrics, and the layout
     * draws with this same paint.
     */
    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTypeface(Typeface tf) {
        paint.setTypeface(tf);
        updateLayout();
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
        updateLayout();
    }
}
