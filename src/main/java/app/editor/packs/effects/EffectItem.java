package app.editor.packs.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcel;

import app.core.packs.effects.EffectHost;
import app.core.packs.effects.EffectProcessor;
import app.font.asset.FileAsset;
import app.font.asset.ImageAsset;
import app.font.asset.TransformOptions;

import com.calridor.camera.EffectManager;
import com.calridor.camera.OverlayLayer;
import com.calridor.utilities.AssetPath;
import com.calridor.utilities.BitmapUtils;

import packs.Effect;
import packs.ImageHolder;
import packs.Pack;
import packs.PackItem;

/**
 * A pack item drawn from one image file, of any kind of pack but fonts: its kind is the pack's.
 * Applied to a photo, an effect (kind 0) runs its file's passes as the camera does, an overlay
 * (kind 1) is blended over the photo as the camera's overlays are, and a border (kind 2) is drawn
 * stretched over the photo, a frame over its edges.
 */
public class EffectItem extends Effect implements EffectProcessor {
	private final int kind;
	private final ImageAsset image;

	public EffectItem(int kind, ImageAsset image, String name) {
		this.kind = kind;
		this.image = image;
		setName(name);
	}

	EffectItem(Parcel in) {
		super(in);
		kind = in.readInt();
		image = in.readParcelable(ImageAsset.class.getClassLoader());
	}

	@Override
	public int getKind() {
		return kind;
	}

	@Override
	protected void writeFields(Parcel out, int flags) {
		out.writeInt(kind);
		out.writeParcelable(image, flags);
	}

	@Override
	public Bitmap process(Context context, Bitmap bitmap) {
		String path = ((FileAsset) image).getFile().getPath();
		if (kind == 2) {
			Bitmap frame = BitmapUtils.loadBitmap(context, path, -1, -1, new TransformOptions());
			new Canvas(bitmap).drawBitmap(frame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
			return bitmap;
		}
		EffectManager manager = new EffectManager(context);
		manager.select(kind == 0 ? new com.calridor.camera.Effect(context, path) : null,
				kind == 1 ? new OverlayLayer(context, path, getName()) : null);
		manager.onSurfaceChanged(bitmap.getWidth(), bitmap.getHeight());
		manager.processBitmap(bitmap, 0);
		return bitmap;
	}

	@Override
	public Bitmap apply(EffectHost host, Bitmap bitmap) {
		return process(host.getContext(), bitmap);
	}

	/**
	 * Items of effect packs (kind 0); the other image kinds pass their own.
	 */
	public static class Factory extends PackItem.PackItemFactory {
		private final int kind;

		public Factory() {
			this(0);
		}

		protected Factory(int kind) {
			this.kind = kind;
		}

		@Override
		public Effect readItem(Parcel in) {
			return new EffectItem(in);
		}

		/**
		 * A built-in item: packDir/name, its thumbnail packDir/thumb/name.
		 */
		@Override
		public PackItem createSimpleItem(AssetPath packDir, String itemName, String packId) {
			EffectItem item = new EffectItem(kind, createItem(packDir, itemName), itemName);
			return new PackItem(item, new ImageHolder(createLocalItem(packDir, itemName), itemName), itemName, 1, null, null);
		}

		@Override
		public Pack.ItemPair createSlotPair(AssetPath baseDir, AssetPath packDir, String itemName) {
			Pack.ItemPair pair = new Pack.ItemPair();
			pair.thumbnail = createThumbPair(baseDir, packDir, itemName);
			pair.item = createItemPair(baseDir, packDir, itemName);
			return pair;
		}

		@Override
		public PackItem createItemFromSlot(Pack.ItemPair slotPair, AssetPath packDir, String itemName, String packId, int itemLevel) {
			EffectItem item = new EffectItem(kind, slotPair.item, itemName);
			return new PackItem(item, new ImageHolder(slotPair.thumbnail, itemName), itemName, itemLevel,
					slotPair.item, slotPair.thumbnail);
		}
	}
}
