package packs;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide registry of pack listeners and of a single progress listener.
 */
public class PackManager {
	//----------------------------------------------------------------------------------------------------------------//
	//--------------------------------------------------------------------------------------- PROGRESSLISTENER --//
	//----------------------------------------------------------------------------------------------------------------//
	
	public static interface ProgressListener {
		/**
		 * Pack.requestInstall sends 1 when a pack has missing files.
		 */
		void onProgress(int progressCode);
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	//------------------------------------------------------------------------------------------- PACKLISTENER --//
	//----------------------------------------------------------------------------------------------------------------//
	
	public interface PackListener {
		/**
		 * An installation has been requested for the pack
		 * @param context
		 * @param requestType
		 * @param pack
		 */
		void onPackInstallRequested(final Context context, final int requestType, final Pack pack);
		
		/**
		 * Some properties of the pack have been changed
		 * @param pack
		 */
		void onPackChanged(Pack pack);
		
		/**
		 * Some properties of an item have been changed
		 */
		void onItemChanged(PackItem item);
		
		/**
		 * Item has been activated or deactivated
		 */
		void onItemStatusChanged(PackItem item);
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	//--------------------------------------------------------------------------- FIELDS & STATIC INITIALIZATION --//
	//----------------------------------------------------------------------------------------------------------------//

	private static PackManager instance;
	
	private List<PackListener> listeners = new ArrayList<PackListener>();
	private ProgressListener progressListener;
	
//----------------------------------------------------------------------------------------------------------------//
//------------------------------------------------------------------------------------------ SHARED INSTANCE --//
//----------------------------------------------------------------------------------------------------------------//
	
	public static PackManager getInstance() {
		// Created lazily on first call, without locking.
		if (instance == null) {
			instance = new PackManager();
		}
		return instance;
	}
	
	private PackManager() {

	}
	
	//----------------------------------------------------------------------------------------------------------------//
	//--------------------------------------------------------------------------------------------------- EVENTS --//
	//----------------------------------------------------------------------------------------------------------------//
	
	void notifyItemStatusChanged(PackItem packItem) {
		// Listeners run in registration order on the caller's thread. Adding a listener from
		// inside a callback makes the ArrayList iterator throw ConcurrentModificationException.
		for (PackListener listener : listeners) {
			listener.onItemStatusChanged(packItem);
		}
	}
	
	void notifyItemChanged(PackItem packItem) {
		for (PackListener listener : listeners) {
			listener.onItemChanged(packItem);
		}
	}
	
	public void notifyProgress(int progressCode) {
		// Without a progress listener the code is dropped.
		if (progressListener != null)
			progressListener.onProgress(progressCode);
	}
	
	void notifyPackChanged(Pack pack) {
		for (PackListener listener : listeners) {
			listener.onPackChanged(pack);
		}
	}
	
	//----------------------------------------------------------------------------------------------------------------//
	//--------------------------------------------------------------------------------------------- LISTENERS --//
	//----------------------------------------------------------------------------------------------------------------//

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

    /**
	 * Add a listener to pack and item changes
	 *
	 * @param listener
	 */
	public void addListener(PackListener listener) {
		// Null and already registered listeners are ignored, so each listener is called once per
		// event.
		if (listener == null || listeners.contains(listener))
			return;

		listeners.add(listener);
	}

	/**
	 * Remove a listener added with addListener
	 *
	 * @param listener
	 */
	public void removeListener(PackListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Notify all listeners that an installation has been requested for a pack
	 * @param context 
	 * @param requestType 
	 * @param pack
	 */
	void notifyPackInstallRequested(Context context, int requestType, Pack pack) {
		// requestType 0 comes from a pack that is not installed, and 1 from a downloaded pack
		// awaiting the rest of its installation.
		for (PackListener listener : listeners) {
			listener.onPackInstallRequested(context, requestType, pack);
		}
	}
}
