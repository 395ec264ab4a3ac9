/*
 * Produces a font preview bitmap and draws it only when no cached file loads. As a mode 2 chain it
 * first asks the ByteFileGenerator. Only when that returns null does postProcess draw white "Abc"
 * in the font on a transparent bitmap. It then saves the result through the same generator, so
 * later calls load the file instead. The text size and position are computed once and reused.
 */
package app.font.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import app.font.asset.BitmapGeneratorChain;
import app.font.asset.ByteFileGenerator;
import app.font.asset.TransformOptions;

import com.calridor.utilities.Logger;

class TextPreviewGenerator
	extends BitmapGeneratorChain
{
	private final SystemFont font;
	private final ByteFileGenerator fileGenerator;

	// Cache for drawing parameters.
	private int textSize = -1;
	private int textX, textY;

    public TextPreviewGenerator(
            ByteFileGenerator fileGen,
            SystemFont font
    ) {
        // Mode 2: stop at the first generator that succeeds.
        super(2, fileGen);
        this.fileGenerator = fileGen;
        this.font = font;
    }

    /**
     * Raises the size from 1 until the text bounds reach 90% of the width or height, then backs
     * off by one; for 200x100 the limits are 180 and 90. The size and position from the first call
     * are returned for every later call.
     */
    private int fitTextSize(String text, Paint paint, int width, int height) {
    	// Find the largest fitting size.
    	if ( textSize == -1 ) {
			final float scale = 0.9f;
			int w = (int) (scale * width);
			int h = (int) (scale * height);
			Rect rect = new Rect();
			boolean growing = true;
			int i = 1;
			while ( growing ){
				paint.setTextSize(i);
				paint.getTextBounds(text, 0, text.length(), rect);
				if ( rect.width() >= w || rect.height() >= h )
					growing = false;
				else
					i++;
			}

			paint.setAntiAlias(true);
			paint.setTextSize(--i);

			// Get location.
			paint.getTextBounds(text, 0, text.length(), rect);
			textX = (width - rect.width()) / 2;
			// Baseline below centre by half the text height; for height 100 and bounds height 40
			// this gives 70.
			textY = (height + rect.height()) / 2;

			textSize = i;
    	}
    	return textSize;
    }

	@Override
	protected Bitmap postProcess(
    	Context context,
    	Bitmap src,
    	int width, int height,
    	TransformOptions options
    ) {
		boolean success = width > 0 && height > 0;
		Logger.check(success, "The destWidth and destHeight must be larger than 0.");
		if ( !success )
			return null;

    	Typeface tf = font.getTypeface();
    	if ( tf == null )
    		return null;

    	// src is not used; a fresh bitmap is drawn, saved and returned.
    	Bitmap dst = Bitmap.createBitmap(
    		width, height, Bitmap.Config.ARGB_8888
    	);
    	Canvas canvas = new Canvas(dst);
    	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	paint.setTypeface(tf);
    	paint.setColor(Color.WHITE);

    	String text = "Abc";

    	int textSize = fitTextSize(text, paint, width, height);
    	paint.setTextSize(textSize);
    	canvas.drawText(text, textX, textY, paint);
    	fileGenerator.save(context, dst);
		return dst;
	}
};
