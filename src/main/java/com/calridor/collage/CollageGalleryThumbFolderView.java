/*
 * Draws a folder-style gallery thumbnail. When the bitmap is ready, it draws a gray card rotated
 * -15° over the middle 70% of the view's layout-param size, then the bitmap fitted into that
 * card's rectangle (unrotated), then a white border. Otherwise it asks for the thumbnail to be
 * loaded. cardRect is shared state: drawFolderBackground must set it before the bitmap and border
 * use it.
 */
package com.calridor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CollageGalleryThumbFolderView extends CollageGalleryThumbView {

    private final Paint paint = new Paint();
    private final RectF cardRect = new RectF();
    private final Rect srcRect = new Rect();

    public CollageGalleryThumbFolderView(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public CollageGalleryThumbFolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageGalleryThumbFolderView(Context context) {
        super(context);
    }

    private void drawFolderBackground(Canvas canvas) {
        // The layout params are used rather than the measured size; 200×200 gives a card from 30
        // to 170 on each axis.
        float left = getLayoutParams().width * 0.15f;
        float top = getLayoutParams().height* 0.15f;
        float right = getLayoutParams().width * 0.85f;
        float bottom = getLayoutParams().height * 0.85f;

        cardRect.left = left;
        cardRect.right = right;
        cardRect.top = top;
        cardRect.bottom = bottom;

        // The canvas is rotated around the card's centre and rotated back by +15° after the fill,
        // so only the gray card is drawn tilted.
        canvas.rotate(-15.f, cardRect.centerX(), cardRect.centerY());

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        canvas.drawRect(cardRect, paint);

        canvas.rotate(15.f, cardRect.centerX(), cardRect.centerY());
    }

    private void drawFolderBorder(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        // The border stroke is 4% of the layout width, so 200 gives 8 px.
        paint.setStrokeWidth(getLayoutParams().width * 0.04f);
        canvas.drawRect(cardRect, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing locks the inherited thumbItem. A null or recycled bitmap starts a load and draws
        // nothing on this pass.
        synchronized (thumbItem) {
            Bitmap bitmap = thumbItem.getBitmap();
            if (bitmap == null || (bitmap != null && bitmap.isRecycled())) {
                loadThumbnail(thumbItem);
            } else {
                drawFolderBackground(canvas);

                fitSourceRect(srcRect, cardRect, bitmap);
                canvas.drawBitmap(bitmap, srcRect, cardRect, null);

                drawFolderBorder(canvas);
            }
        }
    }
}
