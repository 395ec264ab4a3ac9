/*
 * Keeps one ImageHolder, registered as its change listener, and on each draw builds a Matrix from
 * the bitmap's rectangle to the padded view rectangle. While the holder has no bitmap, the view
 * draws nothing and requests a thumbnail at its own size. Subclasses can override drawThumbImage
 * to paint with the bounds and matrix computed here.
 */
package com.calridor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calridor.framework.ThumbnailLoader;

import packs.ImageHolder;

/**
 * Draws an ImageHolder's bitmap inside the padding: stretched, fitted with its aspect ratio or
 * center-cropped. A holder without a bitmap is asked of the ThumbnailLoader, and the view draws
 * again when the holder tells it has changed.
 */
public class ThumbView extends View implements ImageHolder.OnChangeListener
{
	protected ImageHolder imageHolder;

	private boolean maintainingAspectRatio;
	private boolean centerCrop;
	/**
	 * Bitmap filtering smooths the scaled thumbnail.
	 */
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Reused on every draw so onDraw allocates nothing.
	 */
	private final RectF bounds = new RectF();
	private final RectF bitmapRect = new RectF();
	private final Matrix matrix = new Matrix();

	public ThumbView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setImageHolder(ImageHolder holder)
	{
		// Unregisters from the old holder so it stops invalidating this view.
		if (imageHolder != null)
		{
			imageHolder.removeListener(this);
		}
		imageHolder = holder;
		if (holder != null)
		{
			holder.addListener(this);
		}
		invalidate();
	}

	public void setMaintainingAspectRatio(boolean maintainingAspectRatio)
	{
		this.maintainingAspectRatio = maintainingAspectRatio;
		invalidate();
	}

	public void setCenterCrop(boolean centerCrop)
	{
		this.centerCrop = centerCrop;
		invalidate();
	}

	@Override
	public void onChanged(ImageHolder holder)
	{
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (imageHolder == null)
		{
			return;
		}
		Bitmap bitmap = imageHolder.getBitmap();
		if (bitmap == null)
		{
			// Repeated on every draw until the holder has a bitmap.
			ThumbnailLoader.getInstance().requestThumbnail(imageHolder, getWidth(), getHeight(), false, true);
			return;
		}

		bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		if (centerCrop)
		{
			// The larger scale covers the bounds; the overflow is clipped.
			float scale = Math.max(bounds.width() / bitmapRect.width(), bounds.height() / bitmapRect.height());
			// With 100 x 100 bounds and a 200 x 100 bitmap: scale = max(0.5, 1) = 1, the x offset
			// is 50 - 100 = -50, and 50 px are cut from each side.
			matrix.setScale(scale, scale);
			matrix.postTranslate(bounds.centerX() - bitmapRect.width() * scale / 2f,
					bounds.centerY() - bitmapRect.height() * scale / 2f);
		}
		else
		{
			// CENTER fits the whole bitmap inside and centers it, which can leave bars; FILL
			// stretches it to fill both axes.
			matrix.setRectToRect(bitmapRect, bounds,
					maintainingAspectRatio ? Matrix.ScaleToFit.CENTER : Matrix.ScaleToFit.FILL);
		}

		// save and restore limit the clip to this draw, so later drawing on the canvas is not
		// clipped.
		canvas.save();
		canvas.clipRect(bounds);
		drawThumbImage(canvas, bitmap, bounds, matrix);
		canvas.restore();
	}

	protected void drawThumbImage(Canvas canvas, Bitmap bitmap, RectF bounds, Matrix matrix)
	{
		canvas.drawBitmap(bitmap, matrix, paint);
	}
}
