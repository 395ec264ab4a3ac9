/*
 * Builds an effect thumbnail as an ImageHolder whose source is a two-generator chain. LABEL_IMAGE
 * scales the shared static label image to the requested size, and the effect, cast to
 * BitmapGenerator, draws on it. updateBitmap changes that image for every label at once, and
 * render returns null while none is set.
 */
package packs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import app.font.asset.BitmapGenerator;
import app.font.asset.BitmapGeneratorChain;
import app.font.asset.TransformOptions;

import com.calridor.utilities.BitmapUtils;

/**
 * The thumbnail of an effect: the current image at thumbnail size with the effect applied. The
 * effect is the chain's second generator, so it must be a BitmapGenerator.
 */
public class EffectLabel extends ImageHolder {
	/**
	 * Static and volatile, so a bitmap set on one thread is seen by the thread that renders
	 * thumbnails; all labels share it.
	 */
	private static volatile Bitmap labelImage;

	private static final BitmapGenerator LABEL_IMAGE = new BitmapGenerator() {
		@Override
		public Bitmap generate(Context context, Bitmap dest, int maxWidth, int maxHeight, Rect cacheRect,
				TransformOptions options) {
			// Both overloads scale the whole label image to the given bounds.
			return generate(context, dest, maxWidth, maxHeight, options);
		}

		@Override
		public Bitmap generate(Context context, Bitmap dest, int maxWidth, int maxHeight, TransformOptions options) {
			return BitmapUtils.scaleBitmap(labelImage, maxWidth, maxHeight);
		}
	};

	public EffectLabel(Effect effect, String name) {
		// The cast throws ClassCastException at construction if the effect is not a
		// BitmapGenerator.
		super(new BitmapGeneratorChain(1, LABEL_IMAGE, (BitmapGenerator) effect), name);
	}

	/**
	 * Sets the image that every label shows its effect on.
	 */
	public static void updateBitmap(Bitmap bitmap) {
		labelImage = bitmap;
	}

	@Override
	public Bitmap render(Context context, int width, int height) {
		// Without an image there is nothing to show the effect on.
		return labelImage == null ? null : super.render(context, width, height);
	}
}
