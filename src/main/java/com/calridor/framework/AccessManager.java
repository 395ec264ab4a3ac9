/*
 * One shared instance answers isAccessible. Packs that are not owned are always open; owned packs
 * open only when AppPreferences reports that ads are removed. That check reads the context that
 * StickerRegistry.setup stored, so setup must run first.
 */
package com.calridor.framework;

import com.calridor.express.AppPreferences;

/**
 * Answers whether a pack may be used. Owned packs are the premium ones: they open only once the
 * billing screens have stored a purchase (BillingManager.setPremiumState); the others are open to
 * all.
 */
public class AccessManager
{
    private static final AccessManager instance = new AccessManager();

    public static AccessManager getInstance()
    {
        return instance;
    }

    public boolean isAccessible( boolean owned )
    {
        return !owned || AppPreferences.isAdsRemoved( StickerRegistry.getInstance().getContext() );
    }
}
