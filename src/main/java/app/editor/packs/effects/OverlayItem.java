/*
 * Only holds a factory that makes EffectItems of kind 1.
 */
package app.editor.packs.effects;

/**
 * Items of overlay packs (kind 1): images laid over the photo.
 */
public class OverlayItem {
	public static class Factory extends EffectItem.Factory {
		public Factory() {
			super(1);
		}
	}
}
