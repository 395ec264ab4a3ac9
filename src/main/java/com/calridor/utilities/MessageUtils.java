/*
 * Shows toasts and derives path pieces: the parent folder, the base name without its extension,
 * and a flattened file name inside StorageUtils' cache folder. Cache names come from replacing
 * every character that is not a letter, digit, dot, underscore or hyphen, so any string, including
 * a whole Uri, maps to one file directly inside that folder.
 */
package com.calridor.utilities;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.File;

/**
 * Messages to the user, screen metrics and path pieces.
 */
public final class MessageUtils {

    private MessageUtils() {
    }

    public static void showMessage(Context context, String message) {
        // Type 0 gives the short toast.
        showMessage(context, message, 0);
    }

    /**
     * Type 1 (an error) stays long on screen; other types briefly.
     */
    public static void showMessage(Context context, String message, int type) {
        Toast.makeText(context, message, type == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * "/a/b/photo.jpg" gives "/a/b".
     */
    public static String getDirectory(String path) {
        // Returns null when the path has no parent, as with "photo.jpg".
        return new File(path).getParent();
    }

    /**
     * "/a/b/photo.jpg" gives "photo", without the extension.
     */
    public static String getFileName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps hidden names whole, so ".nomedia" stays ".nomedia". Only the last dot
        // counts: "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The file in the cache folder that caches the asset at this path: "effect/a_1/x.png" gives
     * cache/effect_a_1_x.png.
     */
    public static String toCachePath(String path) {
        // getCacheDir creates the cache folder if it is missing. Slashes become underscores, so
        // the file always sits directly in that folder.
        return new File(StorageUtils.getCacheDir(), path.replaceAll("[^A-Za-z0-9._-]", "_")).getAbsolutePath();
    }

    public static String getCachePath(Context context, Uri uri) {
        return toCachePath(uri.toString());
    }
}
