/*
 * Puts a Bundle into an Intent under a key and reads a Parcelable extra back with a chosen class
 * loader.
 */
package com.calridor.utilities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

/**
 * Bundles carried in Intents.
 */
public final class IntentBundles {

    private IntentBundles() {
    }

    public static void put(Intent intent, Bundle bundle, String key) {
        intent.putExtra(key, bundle);
    }

    /**
     * Reads the extra with the given class loader, so the app's Parcelables inside it unmarshal.
     */
    public static Parcelable getParcelableExtra(Intent intent, String key, ClassLoader classLoader) {
        // Set before the read, so that the lookup below uses this loader.
        intent.setExtrasClassLoader(classLoader);
        return intent.getParcelableExtra(key);
    }
}
