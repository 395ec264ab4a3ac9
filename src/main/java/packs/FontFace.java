/*
 * A thumbnail holder that adds nothing to ImageHolder; the generator the caller passes in draws
 * the preview.
 */
package packs;

import app.font.asset.BitmapGenerator;

/**
 * The thumbnail of a font: a text preview drawn in it.
 */
public class FontFace extends ImageHolder {
	public FontFace(BitmapGenerator generator, String name) {
		super(generator, name);
	}
}
