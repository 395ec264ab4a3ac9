/*
 * An ImageView that reports a square size, using its measured width as its height whatever height
 * spec it was given.
 */
package com.calridor.feeds.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PXSquareImageView extends ImageView {

    public PXSquareImageView(Context context) {
        super(context);
    }

    public PXSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PXSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // This runs first so that getMeasuredWidth holds this pass's width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec); // MUST CALL THIS


        int width = getMeasuredWidth();

        setMeasuredDimension(width, width);
    }
}
