/*
 * Keeps the placed widgets and their pack sources in two lists, draws the widgets over the photo
 * and routes touches to one active widget. As each widget's listener, it turns every move, scale
 * or turn into an invalidate of just that rect. takeStep hands all widgets over as a WidgetStep
 * and empties the view, so a caller adds widgets, lets the user arrange them, then takes the step.
 */
package com.calridor.express.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import packs.Effect;

/**
 * The editor's photo with the texts and stickers placed over it. A touch goes to the widget it
 * lands on, else to the one touched or placed last, whose gestures then move, scale or turn it;
 * the area that a gesture changes is drawn again. When the photo moves in the view, the widgets
 * keep their place on it.
 */
public class WidgetImageView extends ImageView implements TransformHandler.TransformListener {
    /**
     * Shares its index with sources: widget i was placed from source i, and addWidget and takeStep
     * keep the two lists in step.
     */
    private final List<TransformHandler> widgets = new ArrayList<>();
    private final List<Effect> sources = new ArrayList<>();
    /**
     * Null only when there are no widgets; touches then go to the ImageView.
     */
    private TransformHandler active;

    public WidgetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Where the photo shows, in the view's coordinates.
     */
    public RectF getImageRect() {
        // Maps the drawable's bounds through the image matrix, then shifts the result by the
        // padding, because the matrix is relative to the content area.
        RectF rect = new RectF(getDrawable().getBounds());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }

    public int getWidgetCount() {
        return widgets.size();
    }

    public void addWidget(TransformHandler widget, Effect source) {
        widget.setListener(this);
        widgets.add(widget);
        sources.add(source);
        // The newest widget takes touches until another one is hit.
        active = widget;
        invalidate();
    }

    /**
     * The widgets placed since the last call as one step, or null when there are none; they then
     * leave the view.
     */
    public WidgetStep takeStep() {
        if (widgets.isEmpty()) {
            return null;
        }
        // The step copies the sources and places into its own arrays, so clearing the lists
        // afterwards does not affect it.
        WidgetStep step = new WidgetStep(widgets, sources);
        widgets.clear();
        sources.clear();
        active = null;
        invalidate();
        return step;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (TransformHandler widget : widgets) {
            widget.drawTransformed(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (active == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Searching from the end finds the topmost widget, because later widgets are drawn
            // over earlier ones. A miss keeps the previous active widget, so a touch beside it
            // still moves it.
            for (int i = widgets.size() - 1; i >= 0; i--) {
                if (widgets.get(i).getHitRect().contains(event.getX(), event.getY())) {
                    active = widgets.get(i);
                    break;
                }
            }
        }
        // Only ACTION_DOWN picks the widget; the rest of the gesture goes to whichever widget was
        // chosen.
        return active.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After a layout change the photo's rect has moved, so each widget is given the new rect
        // with no extra transform.
        if (changed) {
            for (TransformHandler widget : widgets) {
                widget.applyRectMatrix(getImageRect(), new Matrix());
            }
        }
    }

    @Override
    public void onScaled(float scale, RectF rect) {
        onRectUpdated(rect);
    }

    @Override
    public void onRotated(float degree, RectF rect) {
        onRectUpdated(rect);
    }

    @Override
    public void onTranslated(float deltaX, float deltaY, RectF rect) {
        onRectUpdated(rect);
    }

    @Override
    public void onRectUpdated(RectF rect) {
        // roundOut widens the rect to whole pixels, so a rect spanning 10.4 to 20.6 dirties 10 to
        // 21 and no edge pixel is missed.
        Rect dirty = new Rect();
        rect.roundOut(dirty);
        invalidate(dirty);
    }
}
