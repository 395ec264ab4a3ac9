/*
 * Only holds a factory that makes EffectItems of kind 2.
 */
package app.editor.packs.effects;

/**
 * Items of border packs (kind 2): frames drawn around the photo.
 */
public class BorderItem {
	public static class Factory extends EffectItem.Factory {
		public Factory() {
			super(2);
		}
	}
}
