/*
 * Maps a pack kind number to the factory that builds that kind's items. The array order is the
 * kind numbering: 0 effect, 1 overlay, 2 border, 3 font, 4 sticker. This matches the order of
 * PackItem's configIds and Pack's visitTimeKeys.
 */
package packs;

import app.editor.packs.effects.BorderItem;
import app.editor.packs.effects.EffectItem;
import app.editor.packs.effects.OverlayItem;
import app.font.system.SystemFont;
import app.editor.packs.stickers.StickerItem;

public class PackItemFactories {
	//----------------------------------------------------------------------------------------------------------------//
	//---------------------------------------------------------------------------- PACKITEMFACTORIES CLASS METHODS --//
	//----------------------------------------------------------------------------------------------------------------//

	public static PackItem.PackItemFactory getFactory(int kind) {
		// There is no bounds check, so kinds outside 0..4 throw. Each kind always gets the same
		// shared factory instance, created once when the class loads.
		return factories[kind];
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	//--------------------------------------------------------------------------------------------- FIELDS --//
	//----------------------------------------------------------------------------------------------------------------//

	private static PackItem.PackItemFactory factories[] = { 
		new EffectItem.Factory(), new OverlayItem.Factory(),
		new BorderItem.Factory(),
		new SystemFont.SystemFontFactory(),
		new StickerItem.Factory()
	};
}
