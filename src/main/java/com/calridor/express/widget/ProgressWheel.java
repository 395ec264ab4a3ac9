/*
 * Draws itself entirely in onDraw from the stored range, progress, gap and two paints. Every
 * setter only stores its value and invalidates, so a change shows on the next frame. The color
 * setter colors the ring and the wedge alike.
 */
package com.calridor.express.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a filled arc inside it: the arc grows clockwise from the top as the progress goes
 * from the low to the high end of the range. The border is drawn at the view's edge, the arc
 * inside it, the gap apart.
 */
public class ProgressWheel extends View {
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int min = 0;
    private int max = 100;
    private int progress = 0;
    private float gap = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        // The ring is a 1-pixel stroke until setBorderStrokeWidth is called; the arc paint keeps
        // its default fill style.
        border.setStrokeWidth(1);
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        invalidate();
    }

    public void setColor(int color) {
        border.setColor(color);
        arc.setColor(color);
        invalidate();
    }

    public void setBorderStrokeWidth(int width) {
        border.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderGap(float gap) {
        this.gap = gap;
        invalidate();
    }

    /**
     * Values outside the range show as its ends.
     */
    public void setProgress(int progress) {
        // The value is clamped against the range in force at the time of the call: with 0..100,
        // 150 stores 100 and -5 stores 0. A later setRange does not clamp it again.
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke is kept inside the view's edge, because a stroke is centered on its
        // path.
        float half = border.getStrokeWidth() / 2;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(bounds, border);
        // Shrinks the bounds past the border's inner edge and then the gap; for example, stroke 4
        // and gap 6 move each side in by 8 more, to 10 from the view's edge.
        bounds.inset(half + gap, half + gap);
        // Example: a range of 0..200 at 50 gives 90 degrees. An empty or reversed range draws no
        // arc instead of dividing by zero.
        float sweep = max > min ? 360f * (progress - min) / (max - min) : 0;
        // -90 starts the arc at the top; true closes it through the center, so it fills as a
        // wedge.
        canvas.drawArc(bounds, -90, sweep, true, arc);
    }
}
