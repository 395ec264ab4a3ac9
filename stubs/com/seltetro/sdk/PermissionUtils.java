// Stand-in for the seltetro SDK's PermissionUtils (the SDK is not served by any registry): runtime
// permission checks through the support library's ContextCompat.
package com.seltetro.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Wifi scan results need a location permission, fine or coarse.
     */
    public static boolean hasScanPermission(Context context) {
        return hasPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                || hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
    }
}
