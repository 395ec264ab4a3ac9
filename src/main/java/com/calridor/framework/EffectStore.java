/*
 * Contract for storing and reading effect packs for a Context: favorites and removals by aid,
 * saved, recent and favorite pack lists, categories as ShareData, and applying a pack.
 */
package com.calridor.framework;

import android.content.Context;

import java.util.List;

import packs.Pack;
import packs.PackList;
import app.core.share.payload.ShareData;

public interface EffectStore {
	void addFavorite(Context context, String aid);
	void removeEffect(Context context, String aid);
	void saveEffects(Context context, List<PackList> packs);
	List<PackList> getRecentEffects(Context context);
	List<PackList> getFavoriteEffects(Context context);
	List<ShareData> getEffectCategories(Context context);
	void applyEffect(Context context, Pack pack);
}
