/*
 * Represents one entry of a pack: an effect source, its thumbnail holder, a selection level and
 * optional remote/local file pairs used to download the thumbnail and the item asset. The nested
 * factory lets each kind build items in two ways: createSimpleItem for built-in packs, or
 * createSlotPair followed by createItemFromSlot for downloadable packs. Its helpers lay files out
 * as dir/name for assets and dir/thumb/name for thumbnails. Selection and activity changes reach
 * the PackManager singleton's listeners only when the value actually changes.
 */
package packs;

import android.content.Context;
import android.os.Parcel;

import app.editor.ResourceIds;
import app.font.asset.ExportableFile;
import app.font.asset.GeneratorAsset;

import com.calridor.framework.ThumbnailLoader;
import com.calridor.utilities.AssetPath;
import com.calridor.utilities.Logger;

public class PackItem {
	//----------------------------------------------------------------------------------------------------------------//
	//----------------------------------------------------------------------------------- PACKITEM FACTORY CLASS --//
	//----------------------------------------------------------------------------------------------------------------//
	/**
	 * Basic class for creating new pack items.
	 */
	public abstract static class PackItemFactory {
		
		/**
		 * A no-op hook; Pack.initialize calls it with the pack's local directory before the pack
		 * is used.
		 */
		public void prepare(AssetPath packDir) {
			// For children to override
		}
		
		public abstract Effect readItem(Parcel in); 
		public abstract PackItem createSimpleItem(AssetPath packDir, String itemName, String packId);
		public abstract Pack.ItemPair createSlotPair(AssetPath baseDir, AssetPath packDir, String itemName);
		/**
		 * Pack passes itemLevel 0 for prefixed packs and 1 for the others, using the same slot
		 * pair it stored in its own itemPairs list.
		 */
		public abstract PackItem createItemFromSlot(Pack.ItemPair slotPair, AssetPath packDir, String itemName, String packId, int itemLevel);

		// The following factory methods make the above more consistent 
		
		protected GeneratorAsset createItem(AssetPath packDir, String itemName) {
			return new GeneratorAsset(new AssetPath(packDir, itemName));
		}
		
		/**
		 * Unlike createItem, this points into the thumb subfolder: packDir P and name "a" give
		 * P/thumb/a.
		 */
		protected GeneratorAsset createLocalItem(AssetPath packDir, String itemName) {
			return new GeneratorAsset(createThumbDir(packDir, itemName));
		}
		
		/**
		 * Both sides use the thumb layout, so the local copy lands where createLocalItem expects
		 * it.
		 */
		protected ExportableFile createThumbPair(AssetPath baseDir, AssetPath packDir, String itemName) {
			// Remote baseDir/thumb/name paired with local packDir/thumb/name.
			return new ExportableFile(createThumbDir(baseDir, itemName), createThumbDir(packDir, itemName));	
		}
		
		/**
		 * The remote baseDir/name is paired with the local packDir/name; no thumb folder is
		 * involved.
		 */
		protected ExportableFile createItemPair(AssetPath baseDir, AssetPath packDir, String itemName) {
			return new ExportableFile(new AssetPath(baseDir, itemName), new AssetPath(packDir, itemName));
		}
		
		protected AssetPath createThumbDir(AssetPath base, String thumbName) {
			return new AssetPath(base, new String[] { "thumb"}, thumbName);
		}
	}
	//----------------------------------------------------------------------------------------------------------------//
	//--------------------------------------------------------------------------------------- CONSTANTS & FIELDS --//
	//----------------------------------------------------------------------------------------------------------------//

	private static final int[] configIds = { 
		ResourceIds.effect, ResourceIds.overlay, ResourceIds.border, ResourceIds.font, ResourceIds.sticker
	};
	
	private final String itemName;
	private final ImageHolder thumbnail;
	private final Effect source;
	private ExportableFile thumbnailDownloader;
	private ExportableFile itemDownloader;
	
	// 0 = hidden, 1 = shown, 2 = selected
	private int selection = 1;
	private boolean active = true;
	
	
    public PackItem(Effect source, ImageHolder thumbnail, String itemName, int selection, ExportableFile itemDownloader, ExportableFile thumbnailDownloader) { 
		this.itemName = itemName;
		this.selection = selection;
		this.source = source;
		this.thumbnail = thumbnail;
		this.thumbnailDownloader = thumbnailDownloader;
		this.itemDownloader = itemDownloader;
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	//----------------------------------------------------------------------------------------------------- INIT --//
	//----------------------------------------------------------------------------------------------------------------//
	
	
	
	/**
	 * Return the name of the item kind
	 * 
	 * @param kind
	 * @return
	 */
	public static String kindName(int kind) {
		// The kind must be a valid index into PackKinds.NAMES; otherwise an
		// ArrayIndexOutOfBoundsException is thrown.
		return PackKinds.NAMES[kind];
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	//------------------------------------------------------------------------------------------- PROPERTIES --//
	//----------------------------------------------------------------------------------------------------------------//
	
	public Effect getSource() {
		return source;
	}
	
	public String getSourceName() {
		return source.getName();
	}
	
	public String getItemName() {
		return itemName;
	}
	

	public boolean isSelected() {
		return selection == 2;
	}
	
	public int getSourceId() {
		return source.getId();
	}
	
	public boolean isUsable() {
		return selection != 0;
	}
	
	public ImageHolder getThumbnail() {
		Logger.assertTrue(thumbnail != null, "Thumbnail can not be null, make sure a thumbnail is created when creating a PackItem");
		return thumbnail;
	}
	

	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean isActive) {
		if (active != isActive) {
			active = isActive;
			PackManager.getInstance().notifyItemStatusChanged(this);
		}
	}
		
	//----------------------------------------------------------------------------------------------------------------//
	//------------------------------------------------------------------------------------------------- EVENTS --//
	//----------------------------------------------------------------------------------------------------------------//
	
	public void setSelected(boolean state) {
		// A hidden item (0) ignores this call, so selection only ever moves between 1 and 2 and a
		// hidden item can never become selected.
		if (selection == 0)
			return;
		
		// Listeners fire only on a real change, so repeating the same state sends no event.
		if (isSelected() != state) {
			selection = state ? 2 : 1;
			PackManager.getInstance().notifyItemChanged(this);
		}
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	//--------------------------------------------------------------------------------------- PUBLIC INTERFACES --//
	//----------------------------------------------------------------------------------------------------------------//
	
	/**
	 * To download the corresponding thumbnail of this PackItem
	 * 
	 * @param context
	 * @return
	 */
	public boolean downloadThumbnail(Context context) {
		// With no downloader the result is false; Pack.downloadThumbnails ORs these results, so
		// one success among its items is enough.
		if (thumbnailDownloader != null) {
			boolean success = thumbnailDownloader.exportIfMissing(context);
			
			if (success) {
				// Only after a successful export is the holder released to ThumbnailLoader, so the
				// shown image can refresh.
				ThumbnailLoader.getInstance().releaseItem(getThumbnail());
			}
			return success;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Download the actual item of the pack
	 * 
	 * @param context
	 * @return
	 */
	public boolean downloadItem(Context context) {
		// Returns false when there is no downloader; Pack.downloadItems ignores this result and
		// counts progress either way.
		if (itemDownloader != null)
			return itemDownloader.exportIfMissing(context);
		else
			return false;
	}	
}
