package packs;

import android.content.Context;
import android.content.SharedPreferences;

import app.font.asset.ExportableFile;
import app.font.asset.FileAsset;

import com.calridor.framework.AccessManager;
import com.calridor.framework.AppSession;
import com.calridor.framework.ServerClient;
import com.calridor.framework.ThumbnailLoader;
import com.calridor.utilities.AssetPath;
import com.calridor.utilities.Logger;
import com.calridor.utilities.PreferenceUtils;
import com.calridor.utilities.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;

/**
 * A pack is a bundle of a collection of items to which registered listeners can be notified upon changes.
 */
public final class Pack {
	//----------------------------------------------------------------------------------------------------------------//
	//--------------------------------------------------------------------------------------------- ITEMPAIR CLASS --//
	//----------------------------------------------------------------------------------------------------------------//
	
	public static class ItemPair {
		public ExportableFile thumbnail;
		public ExportableFile item;
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	//---------------------------------------------------------------------------------------- DOWNLOADCALLBACK --//
	//----------------------------------------------------------------------------------------------------------------//
	
	public interface DownloadCallback {
		/**
		 * Called once per item by downloadItems, after that item's downloads, not once at the end.
		 */
		public abstract void onComplete(); 
	}	
	
	//----------------------------------------------------------------------------------------------------------------//
	//------------------------------------------------------------------------------------ FIELDS & CONSTRUCTOR --//
	//----------------------------------------------------------------------------------------------------------------//
	
	private static final Pattern separatorPattern = Pattern.compile("[\\_\\ ]");
	
	/**
	 * Last visit time per pack kind, indexed by kind 0..4 and shared by all packs; visitTimeKeys
	 * must keep the same order and length.
	 */
	private static final long[] visitTimes = new long[5];
	
	private static final String[] visitTimeKeys = {
		"packs.visit.time.base",
		"packs.visit.time.light",
		"packs.visit.time.border",
		"packs.visit.time.font",
		"packs.visit.time.sticker"

	};
	
	private final String resourceName;
	private final String title;
	private final int order;
	private final String[] itemNames;
	private final int origin;
	private final int kind;
	private final int hasPrefix;
	private final String prefix;
	private final AssetPath baseDir;
	private final AssetPath packDir;
	
	private final long releaseTime;
	private final long updateTime;
	
	private final List<ItemPair> itemPairs = new ArrayList<ItemPair>();

	private PackItemList<PackItem> items;
	private ExportableFile thumbnailFiles;
	private ImageHolder thumbnail;		// PNG file
	
	private boolean visible = true;
	private boolean owned;
	private String packId;
	
	// Installation state: 0 = not installed, 1 = ready, 2 = downloaded
	private int installState = 0;
	/**
	 * -1 means no download is running, so isStarted is false; downloadItems counts finished items
	 * from 0 and finishInstall resets it to -1.
	 */
	private volatile AtomicInteger progressCounter = new AtomicInteger(-1);

	/**
	 * buildItems reads kind, origin, packId, packDir, baseDir and itemPairs, so all of them must
	 * be assigned before it is called near the end.
	 */
	public Pack(int kind, int order, String resourceName, String packId, long updateTime, long releaseTime, String title, String[] itemNames, int origin, String prefix, boolean owned) {
		this.kind = kind;
		this.order = order;
		this.resourceName = resourceName;
		this.packId = packId;
		this.updateTime = updateTime;
		this.releaseTime = releaseTime;
		this.title = title;
		this.origin = origin;
		this.prefix = prefix;
		this.owned = owned;

		// 1 only for a non-null, non-empty prefix; an empty prefix counts as none.
		hasPrefix = (prefix != null && prefix.length() != 0) ? 1 : 0; 
		
		String rootName = PackItem.kindName(kind);
		// For example prefix "p", resource "lights" and order 3 give "p_lights_3", and without a
		// prefix "lights_3". The local folder includes the order but the remote folder does not.
		String leaf = isPrefixed() ? prefix + "_" + resourceName + "_" + order : resourceName + "_" + order;
			
		if (origin == 0) {
			// Built-in pack
			packDir = new AssetPath(rootName, leaf);	
			// Built-in packs start ready; downloadable packs stay at 0 until setStateReady or
			// setStateDownloaded.
			installState = 1;
		}
		else {
			// Packs of kind 0 are stored under a different root than the other kinds
			final String root = kind == 0 ? StorageUtils.getBasePackRoot() : StorageUtils.getPackRoot();			
			packDir = new AssetPath(new String[] { root, rootName }, leaf);
		}
		
		// Remote location of the pack files
		final String url = ServerClient.getDataUrl(isPrefixed());
		
		final String dir = resourceName;
		
		// Remote source is url/kindName/resourceName, shared by every order of the same resource.
		baseDir = new AssetPath(new String[] { url, rootName }, dir);
		   
		this.itemNames = itemNames;
		
		// Initialize the items
		this.items = buildItems(itemNames);
		
		// Pack thumbnail -- only for downloadable packs of kind 3 (fonts)
		if (kind == 3 && !isBuiltIn()) {
			thumbnailFiles = new ExportableFile(
					new AssetPath(baseDir, "thumbnail.png"), 
					new AssetPath(packDir, "thumbnail.png"));	
			
			thumbnail = new ImageHolder(thumbnailFiles, this.resourceName);
		}
		else {
			thumbnailFiles = null;
			thumbnail = null;
		}
	}

	//----------------------------------------------------------------------------------------------------------------//
	//------------------------------------------------------------------------------------ PROPERTIES [PUBLIC] --//
	//----------------------------------------------------------------------------------------------------------------//
	
	public int getItemCount() {
		return items.size();
	}

	public String getTitle() {
		return title;
	}

	public long getUpdateTime() {
		return updateTime;
	}
	
	/**
	 * Integer percentage of items counted so far, e.g. 3 of 8 items gives 37. Only meaningful
	 * after start(), since before that the counter is -1.
	 */
	public int getProgress() {
		return progressCounter.get() * 100 / Math.max(1, getItemCount());
	}
	
	public String[] getItemNames() {
		return itemNames;
	}
	
	public String getPackId() {
		return packId;
	}

	public ItemList getItems() {
		return items;
	}
	
	public int getOrigin() {
		return origin;
	}
	
	public String getResourceName() {
		return resourceName;
	}
	
	public int getInstallState() {
		return installState;
	}
	
	/**
	 * Without a pack thumbnail this falls back to the first item, so the pack needs at least one
	 * item.
	 */
	public ImageHolder getThumbnail() {
		if (thumbnail != null)
			return thumbnail;
		else {
			return items.first().getThumbnail();
		}
	}
	
	public int getKind() {
		return kind;
	}
	
	public long getReleaseTime() {
		return releaseTime;
	}
	
	public int getOrder() {
		return order;
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public boolean isAvailable() {
		return AccessManager.getInstance().isAccessible(isOwned());
	}
	
	public boolean isStarted() {
		return progressCounter.get() > -1;
	}
	
	private boolean isBuiltIn() {
		return origin == 0;
	}
	
	public boolean isPrefixed() {
		return hasPrefix == 1;
	}
	
	private boolean isStateDownloaded() {
		return installState == 2;
	}
	
	public boolean isOutdated() {
		// kind must be 0..4 to index visitTimes; releaseTime is treated as seconds since epoch on
		// the next line.
		final boolean visitedSinceRelease = visitTimes[kind] >= getReleaseTime();
		// Released within the last seven days
		final boolean releasedThisWeek = ((System.currentTimeMillis() / 1000) - getReleaseTime()) < 604800;
		
		// True when this kind was not visited since the release, or when the release is under a
		// week old even if visited.
		return !visitedSinceRelease || releasedThisWeek;
	}
	
	public boolean isOwned() {
		return owned;
	}
	
	public void setStateReady() {
		installState = 1;
	}
	
	public void setStateDownloaded() {
		installState = 2;
	}
	
	public void start() {
		progressCounter.set(0);
	}
	
	
	public boolean isThumbnailAvailable() {		
		if (isBuiltIn()) 
			return true; // Built-in files are always available
		else {
			if (thumbnailFiles != null) 
				return thumbnailFiles.exists();
			else {
				// An empty downloadable pack has no pairs and so reports no thumbnail.
				if (itemPairs.size() == 0)
					return false;
				FileAsset firstThumbnail = itemPairs.get(0).thumbnail;
				
				return (firstThumbnail != null ? firstThumbnail.exists() : false);
			}
		}
	}
	
	/**
	 * Prefixed packs need an update only in the downloaded state; the release-age check applies
	 * just to unprefixed ones.
	 */
	public boolean needsUpdate() {
		// Not ready yet means needing updates
		return isStateDownloaded() || (!isPrefixed() && isOutdated());
	}

	// ---------------------------------------------------------------------------------------------------------------//
	// ----------------------------------------------------------------------------------------- TIME [PRIVATE] ---//
	// ---------------------------------------------------------------------------------------------------------------//

	private static void loadVisitTime(Context context, int packKind) {
		// -1 is the absent-key default, meaning no visit stored yet.
		long time = PreferenceUtils.getPreferences(context).getLong(visitTimeKeys[packKind], -1);
		
		// First time running 
		if (time == -1)
			time = AppSession.getInstance().getSessionTime();
		
		visitTimes[packKind] = time;
	}
	
	private static boolean isVisitedToday(int packKind) {
		final long currentTime = AppSession.getInstance().getSessionTime();
		// Equality with the session time means this kind was already marked in this session.
		return (visitTimes[packKind] == currentTime);
	}

	/**
	 * Record a visit of the given pack kind, once per session.
	 * 
	 * @param context
	 * @param packKind
	 */
	public static void markVisited(Context context, int packKind) {
		// Invalid kinds are ignored. Memory gets the stored previous visit before the session time
		// is written. The first call in a session therefore leaves isOutdated comparing against
		// the previous visit, and a later call reloads the new value.
		if (isValidKind(packKind) && !isVisitedToday(packKind)) {
			loadVisitTime(context, packKind);
			storeVisitTimeNow(context, packKind);
		}
	}

	/**
	 * Load the stored visit times of all the pack kinds.
	 * 
	 * @param context
	 */
	public static void loadVisitTimes(Context context) {
		SharedPreferences preferences = PreferenceUtils.getPreferences(context);
		// Same fallback as loadVisitTime, applied to every kind.
		for (int i = 0; i < visitTimeKeys.length; i++) {
			long time = preferences.getLong(visitTimeKeys[i], -1);
			if (time == -1)
				time = AppSession.getInstance().getSessionTime();
			visitTimes[i] = time;
		}
	}

	private static void storeVisitTimeNow(Context context, int packKind) {
		final long currentTime = AppSession.getInstance().getSessionTime();
		Pack.saveVisitTime(context, packKind, currentTime);
	}
	
	private static void saveVisitTime(Context context, int packKind, long timestamp) {
		SharedPreferences.Editor e = PreferenceUtils.getEditor(context);
		e.putLong(visitTimeKeys[packKind], timestamp);
		// commit writes synchronously, and its result is ignored.
		e.commit();
	}

	private static boolean isValidKind(int kind) {
		// The bound 5 matches the length of visitTimes and visitTimeKeys.
		return (kind >= 0 && kind < 5);
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	//-------------------------------------------------------------------------------------------------- EVENTS --//
	//----------------------------------------------------------------------------------------------------------------//
	
	/**
	 * Notify all the thumbnails in while pack item needs update its visual
	 */
	private void notifyThumbnails() {
		for (PackItem packItem : items) {
			ImageHolder imageHolder = packItem.getThumbnail();
			ThumbnailLoader.getInstance().releaseItem(imageHolder);
		}
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	//----------------------------------------------------------------------------------------------------- INIT --//
	//----------------------------------------------------------------------------------------------------------------//
	
	/**
	 * Build the pack items based on the item names
	 * 
	 * @param itemNames
	 * @return
	 */
	private PackItemList<PackItem> buildItems(String[] itemNames) {
		final int count = itemNames.length;
		// kind indexes the factory table directly, so only 0..4 work.
		final PackItem.PackItemFactory factory = PackItemFactories.getFactory(kind);
		
		List<PackItem> list = new ArrayList<PackItem>(count);
		
		// Built-in items get no ItemPair, so itemPairs stays empty for built-in packs. Checks on
		// it are preceded by isBuiltIn.
		if (origin == 0) {
			// All items are local
			for (String name : itemNames) {
				PackItem item = factory.createSimpleItem(packDir, name, packId);	
				Logger.assertTrue(item != null, "Failed to build pack item: " + name);
				
				list.add(item);
			}
		}
		else {
			// All items are hot-deployed
			for (String name : itemNames) {
				
				ItemPair pair = factory.createSlotPair(baseDir, packDir, name);
				// itemPairs grows on every call; buildItems runs only from the constructor.
				itemPairs.add(pair);
				
				// Item level is 0 for prefixed packs and 1 otherwise.
				PackItem item = factory.createItemFromSlot(pair, packDir, name, packId, hasPrefix == 1 ? 0 : 1);
				Logger.assertTrue(item != null, "Failed to build pack item: " + name);
				
				list.add(item);
			}
		}
		
		return new PackItemList<PackItem>(list);
	}
	
	/**
	 * Some packs in the dictionary may have remapped pack Ids, we query the dictionary to find out how to update my packId
	 * @param packIdMap
	 */
	public void remapPackId(Map<String, String> packIdMap) {
		// Replaces packId with the mapped value; a key absent from the map yields null.
		packId = packIdMap.get(packId);
	}
	
	// Lets the item factory prepare the pack directory
	public void initialize() {	
	    final PackItem.PackItemFactory factory = PackItemFactories.getFactory(kind);
	    factory.prepare(packDir);
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	//--------------------------------------------------------------------------------- PUBLIC INTERFACE [PUBLIC] --//
	//----------------------------------------------------------------------------------------------------------------//
	
	public void setVisible(boolean state) {
		// Listeners are told only on an actual change.
		if (visible != state) {
			visible = state;
			PackManager.getInstance().notifyPackChanged(this);
		}
	}



	/**
	 * Uninstall this pack by deleting its downloaded files.
	 * 
	 * @param context
	 */
	public void uninstall(Context context) {
		removeFiles(context, true);
	}

	/**
	 * Return true if the source of any item of this pack is missing.
	 * 
	 * @param context
	 * @return
	 */
	public boolean hasMissingFiles(Context context) {
		for (PackItem item : items) {
			// We don't need to check the thumbnail
			if (item.getSource().isMissing(context)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Set this pack as requesting a future installation
	 * 
	 * @param context
	 */
	public void requestInstall(Context context) {
		// A pack whose download is already running is left alone.
		if (isStarted()) {
			return;
		}
		
		// Missing sources report progress code 1 instead of requesting any install.
		if (hasMissingFiles(context)) {
			PackManager.getInstance().notifyProgress(1);
			return;
		}
		
		switch (getInstallState()) {
		case 0:
			// Not installed: request a download
			PackManager.getInstance().notifyPackInstallRequested(context, 0, this);	
			break;		
		case 1:
			// Do Nothing
			break;
		case 2:
			// Downloaded: request the rest of the installation
			PackManager.getInstance().notifyPackInstallRequested(context, 1, this);
			break;
		}
	}
	
	public String getPrefix() {
		return prefix;
	}
	
	/**
	 * Download the thumbnail of the pack, or the thumbnail of its first item
	 * when the pack has no own thumbnail.
	 * 
	 * @param context
	 * @return
	 */
	public boolean downloadThumbnail(Context context) {
		if (isBuiltIn()) // We can only download the thumbnail for a hot-deployed item
			return false;
		boolean success = false;
		try {
			// Keeps the catch clauses below legal
			if (false) {
				throw (IOException) null;
			}
			Logger.log("Pack", new Object[] { ". download thumbnail of pack:", getDisplayName() });
			
			// Prefer the pack's own thumbnail; without one, the first item's thumbnail stands for
			// the pack.
			if (thumbnailFiles != null) {
				success = thumbnailFiles.exportIfMissing(context);
				// Released only after success, so a failed download leaves the current image in
				// the loader.
				if (success)
					ThumbnailLoader.getInstance().releaseItem(getThumbnail());	
				
			} else if (items.size() > 0) {
				// Use the first item as pack thumbnail	
				success = items.first().downloadThumbnail(context);
			}
			
		} catch (ClientProtocolException e) {
			Logger.e("Error downloading " + resourceName + ". " + e.toString());
			
		} catch (IOException e) {
			Logger.e("Error downloading " + resourceName + ". " + e.toString());
		}
		return success;
	}	
	
	public boolean downloadThumbnails(Context context) {
		if (isBuiltIn())
			return false;
		boolean success = false;
		try {
			// Keeps the catch clauses below legal
			if (false) {
				throw (IOException) null;
			}
			
			// Let's download the thumbnails now.
			Logger.log("Pack", new Object[] { ". download thumbnails of pack:", getDisplayName(), "(", items.size(), ")" });
			
			for (PackItem item : items) {
				// True if any item succeeded. An exception from one item ends the loop and skips
				// the remaining items.
				success |= item.downloadThumbnail(context);
			}
			
		} catch (ClientProtocolException e) {
			Logger.e("Error downloading " + resourceName + ". " + e.toString());
			
		} catch (IOException e) {
			Logger.e("Error downloading " + resourceName + ". " + e.toString());
		}
		return success;
	}
	
	/**
	 * Download the thumbnail and the asset of every item of the pack,
	 * calling the callback after each item.
	 * 
	 * @param context
	 * @param callback
	 */
	public void downloadItems(final Context context, final DownloadCallback callback) {
		if (isBuiltIn()) {
			Logger.e("We should never need to install a built-in pack");
			return;
		}
		
		// Set first so that isStarted turns true and requestInstall ignores repeat requests while
		// this runs.
		progressCounter.set(0);
		
		Logger.log("Pack", new Object[] { ". download items of pack:", getDisplayName(), "(", items.size(), ")" });
		
		// Download the thumbnail for the pack
		if (thumbnailFiles != null && thumbnailFiles.exportIfMissing(context)) {
			ImageHolder imageHolder = getThumbnail();
			ThumbnailLoader.getInstance().releaseItem(imageHolder);
		}
		
		// Download all the items (assets)
		for (PackItem item : items) {
			// Download results are ignored, so progress advances and the callback fires even when
			// an item fails. The counter is not reset here; finishInstall does that.
			item.downloadThumbnail(context);
			item.downloadItem(context);
			
			progressCounter.incrementAndGet();
			
			if (callback != null)	
				callback.onComplete();
		}	
	}
	
	public String getDisplayName() {
		StringBuilder sb = new StringBuilder();
		
		// Underscores and spaces both split, e.g. "summer_hd pack" gives "summer hd pack". A
		// doubled separator leaves an empty token and thus two spaces.
		final String[] tokens = separatorPattern.split(resourceName);
		for (int i = 0; i < tokens.length; ++i) {
			if (i > 0)
				sb.append(" ");
			sb.append(tokens[i]);
		}
		
		return sb.toString();
	}

	/**
	 * This is the final step to finish installing a pack. If the installment
	 * was successful, we mark the pack ready and refresh the item thumbnails.
	 * The progress is reset in any case.
	 * 
	 * @param state
	 */
	public void finishInstall(boolean state) {
		if (state) {
			installState = 1;
			notifyThumbnails();
		}
		// Reset whatever the outcome, so isStarted turns false and the pack can be requested
		// again.
		progressCounter.set(-1);
	}
	
	public boolean isReady() {
		if (isBuiltIn())
			return true;
		
		// A downloadable pack with no items is never ready.
		if (itemPairs.size() == 0)
			return false;
		
		for (ItemPair pair : itemPairs) {
			if (! (pair.item.exists()))
				return false;
		}
		return true;
	}
	
	public void setOwned(boolean state) {
		owned = state;
	}
	
	private void removeFiles(Context context, boolean deep) {
		// Set before the built-in check, so built-in packs also drop to state 0 while their files
		// stay.
		installState = 0;
		
		if (isBuiltIn()) {
			return;
		}

		for (ItemPair pair : itemPairs) {
			// Item files go in both modes; thumbnails and the folder go only when deep.
			pair.item.deleteFile();
		}
		
		if (!deep)
			return;
		
		for (ItemPair pair : itemPairs) {
			FileAsset thumbnailFile = pair.thumbnail;
			if (thumbnailFile == null) 
				continue;
			
			thumbnailFile.deleteFile();
		}
		
		// Remove the pack directory
		final File packDirectoryHaveIdWithOrder = new File(packDir.getDirectory(), packDir.getName()); 
		if (!StorageUtils.deleteDirectory(packDirectoryHaveIdWithOrder)) {
			Logger.e("Failed to delete the pack folder " + packDirectoryHaveIdWithOrder.getAbsolutePath());
		}
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	//-------------------------------------------------------------------------------------------------- LISTS --//
	//----------------------------------------------------------------------------------------------------------------//

	public void splitItems(List<PackItem> activeItems, List<PackItem> inactiveItems) {
		for (PackItem p : items) {
			// Inactive items go to neither list; active ones are split by selection.
			if (! p.isActive())
				continue;
			
			if (p.isSelected())
				activeItems.add(p);
			else
				inactiveItems.add(p);
		}
	}
	
	/**
	 * Collect the selected items into a list when this pack is available
	 * 
	 * @param list
	 */
	public void collectOwnedItems(List<PackItem> list) {
		for (PackItem p : items) {
			// Selected items are collected only while the pack is accessible for its ownership
			// state.
			if (this.isAvailable() && p.isSelected()) {
				list.add(p);
			}
		}
	}
}
