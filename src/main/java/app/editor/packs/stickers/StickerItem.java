/*
 * Only holds a factory that makes EffectItems of kind 4, through EffectItem.Factory.
 */
package app.editor.packs.stickers;

import app.editor.packs.effects.EffectItem;

/**
 * Items of sticker packs (kind 4): images placed on the photo.
 */
public class StickerItem {
	public static class Factory extends EffectItem.Factory {
		public Factory() {
			super(4);
		}
	}
}
