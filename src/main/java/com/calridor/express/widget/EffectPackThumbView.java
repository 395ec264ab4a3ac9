/*
 * Thumbnail view for an effect pack item that draws a background fill, the inherited thumbnail
 * image and, for pack types other than 4, a text label over its bottom edge. setPackType
 * configures the view: pack type 4 keeps the aspect ratio, pads every side and drops the label,
 * while other types inflate a label view once and keep it. The label view has no parent, so this
 * view measures, lays out and draws it itself in onMeasure, onLayout and onDraw. Its enabled and
 * pressed state is copied over in drawableStateChanged and setEnabled. When disabled or pressed,
 * the bitmap is drawn through a tinted, translucent paint instead of the inherited drawing.
 */
package com.calridor.express.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calridor.express.ui.menu.MenuConstants;
import com.calridor.widget.ThumbView;

import packs.ImageHolder;
import io.binstream.github.demo.tw.R;

public class EffectPackThumbView extends ThumbView
{
	// region Class members

	private final Paint paint = new Paint();
	/**
	 * Inflated label kept outside any view hierarchy; null until setPackType gets a type other
	 * than 4, and set back to null for type 4.
	 */
	private TextView labelView;
	/**
	 * Kept so a label view inflated later by setPackType can be given text that setLabel stored
	 * earlier.
	 */
	private String label;
	private int position;
	private boolean drawBackground = true;
	/**
	 * Stays -1 until setPackType runs, so onDraw takes the label branch even though no label view
	 * exists yet.
	 */
	private int packType = -1;

	/**
	 * Read from resources in initPaint; a value of 0 skips the background fill in drawThumbImage.
	 */
	private int backgroundColor;

	private int pressedTintColor;

	// endregion

	// region Constructors

	public EffectPackThumbView(Context context)
	{
		this(context, null);
	}

	public EffectPackThumbView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initPaint();
	}

	private void initPaint()
	{
		paint.setAntiAlias(true);
		// Alpha 80 of 255 leaves the tinted bitmap about a third opaque.
		paint.setAlpha( 80 );

		backgroundColor = getResources().getColor( R.color.card_view_effect_pack_item_bg );
		pressedTintColor = getResources().getColor( R.color.card_view_button_pressed_tint_color );
	}

	// endregion

	// region Overridden methods

	@Override
	protected void drawableStateChanged()
	{
		super.drawableStateChanged();

		if (labelView != null)
		{
			// Set label view state
			labelView.setEnabled(isEnabled());
			labelView.setPressed(isPressed());
		}

		// The enabled and pressed state picks the draw path in drawThumbImage, so every state
		// change forces a redraw.
		invalidate();
	}

	// endregion

	// region Protected methods

	@Override
	protected void drawThumbImage(Canvas canvas, Bitmap bitmap, RectF bounds, Matrix matrix)
	{
		if (drawBackground && backgroundColor != 0)
		{
			canvas.drawColor(backgroundColor);
		}

		if (isEnabled() && !isPressed())
		{
			super.drawThumbImage(canvas, bitmap, bounds, matrix);
		}
		else
		{
			// draw translucent
			PorterDuff.Mode mode = PorterDuff.Mode.SRC_OVER;
			// SRC_ATOP keeps the bitmap's own alpha, so transparent pixels stay transparent for
			// type 4; SRC_OVER lays the tint color over every pixel.
			if (4 == packType)
			{
				mode = PorterDuff.Mode.SRC_ATOP;
			}

			// A new filter is built on every disabled or pressed draw.
			PorterDuffColorFilter cf = new PorterDuffColorFilter(pressedTintColor, mode);
			paint.setColorFilter(cf);
			canvas.drawBitmap(bitmap, matrix, paint);
		}
	}

	// endregion

	// region Public methods

	/**
	 * Get position of the item in list.
	 *
	 * @return position of item in the list
	 */
	public int getPosition()
	{
		return position;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// For type 4 the background fill shows only while the image is missing or is the
		// placeholder, and is turned off once a real bitmap is loaded.
		if (4 == packType)
		{
			if(null != imageHolder)
			{
				Bitmap thumbImage = imageHolder.getBitmap();

				boolean drawBg = false;
				if (null == thumbImage || thumbImage == ImageHolder.PLACEHOLDER)
				{
					drawBg = true;
				}

				setDrawBackgroundColor( drawBg );
			}
			super.onDraw(canvas);
		}
		else
		{
			super.onDraw(canvas);

			// The label is drawn only once a bitmap exists, and after the inherited drawing so it
			// sits on top.
			if (labelView != null && null != imageHolder && null != imageHolder.getBitmap())
			{
				canvas.save();
				// The label is laid out at 0,0 in onLayout; this shift puts its top edge at this
				// view's height minus the label's height.
				canvas.translate(0, getHeight() - labelView.getHeight());
				labelView.draw(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		if (labelView != null)
		{
			labelView.layout(0, 0, labelView.getMeasuredWidth(), labelView.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (labelView != null)
		{
			// Width is forced to this view's measured width; the height is unspecified, so the
			// label takes the height its text needs.
			labelView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
											MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
		}
	}

	public void setDrawBackgroundColor(boolean drawBackground)
	{
		this.drawBackground = drawBackground;
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);

		if (labelView != null)
		{
			labelView.setEnabled(enabled);
		}
	}

	/**
	 * Set label.
	 *
	 * @param label label of thumb
	 */
	public void setLabel(String label)
	{
		this.label = label;

		if (labelView != null)
		{
			labelView.setText(this.label);
		}
	}

	@SuppressLint("InflateParams")
	public void setPackType(int packType)
	{
		this.packType = packType;

		// Types other than 4 get zero padding, which also clears padding left by an earlier type 4
		// call.
		int padding = 0;

		if (4 == packType)
		{
			this.setMaintainingAspectRatio(true);
			padding = MenuConstants.PACK_ITEM_PADDING;
		}
		else if (packType == 0 || 1 == packType)
		{
			// Only types 0 and 1 switch on center crop here.
			this.setCenterCrop(true);
		}

		setPadding(padding, padding, padding, padding);

		// The fill is on for every type except 4, whose flag onDraw then sets per frame.
		setDrawBackgroundColor(4 != packType);

		if (4 == packType)
		{
			// Hide label and set label to null value
			labelView = null;
			label = null;
		}
		else
		{
			// Instantiate label view
			if (labelView == null)
			{
				// Inflated with a null parent, so the layout params are set by hand below; the
				// view is reused by later calls.
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				labelView = (TextView) inflater
						.inflate(R.layout.card_view_pack_item_label, null);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				labelView.setLayoutParams(params);

				// Carries over text that setLabel stored before the label view existed.
				if (label != null)
				{
					labelView.setText(label);
				}
			}
		}
	}

	/**
	 * Set position of the item in list.
	 *
	 * @param position position of item in the list
	 */
	public void setPosition(int position)
	{
		this.position = position;
	}

	// endregion
}
