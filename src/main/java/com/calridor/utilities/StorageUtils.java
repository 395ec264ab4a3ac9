/*
 * Resolves every folder from root(), which prefers the app's external files folder and falls back
 * to its internal files folder. getStorageDir builds and creates a subfolder on each call, and the
 * named getters wrap it. Cleanup walks the tree depth-first through deleteDirectory and
 * deleteContents, which call each other. The read helpers all lead into readStream, which copies
 * through BitmapUtils.copy and always closes its input.
 */
package com.calridor.utilities;

import android.content.Context;
import android.os.Environment;

import com.calridor.express.CalridorExpressApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's folders and file reading. Everything lives under the app's own external files folder
 * (its files folder when there is no external storage): cache, temp, collage, packs and the
 * folders that getStorageDir names. Saved images go to its Pictures folder.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /**
     * Looks up the Application instance on each call, so no Context is needed, but the application
     * must already exist. getExternalFilesDir returns null when shared storage is unavailable,
     * which is why there is a fallback.
     */
    private static File root() {
        Context app = CalridorExpressApplication.getInstance();
        File dir = app.getExternalFilesDir(null);
        return dir != null ? dir : app.getFilesDir();
    }

    /**
     * The folder at root/subPath, made when missing.
     */
    public static File getStorageDir(String subPath) {
        File dir = new File(root(), subPath);
        // Runs on every call, so a folder deleted in the meantime is made again; the result of
        // mkdirs is not checked.
        dir.mkdirs();
        return dir;
    }

    /**
     * Document previews and cached downloads.
     */
    public static File getCacheDir() {
        return getStorageDir("cache");
    }

    public static File getTempDirectory() {
        return getStorageDir("temp");
    }

    public static File getCollageDirectory() {
        return getStorageDir("collage");
    }

    public static File getSaveDirectory() {
        // This is the app's own Pictures folder under its external files, not the shared public
        // one. Without external storage it becomes root/Pictures, where root is the internal files
        // folder.
        File dir = CalridorExpressApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getStorageDir(Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * Downloaded packs of every kind but 0.
     */
    public static String getPackRoot() {
        return getStorageDir("packs").getAbsolutePath();
    }

    /**
     * Downloaded packs of kind 0.
     */
    public static String getBasePackRoot() {
        return getStorageDir("base").getAbsolutePath();
    }

    public static boolean isSdCardAvailable() {
        // Checks the state of shared external storage, not whether root() itself is external.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes where the app stores its files.
     */
    public static long getAvailableSpace() {
        // Follows root(), so it reports internal storage when the external folder is unavailable.
        return root().getUsableSpace();
    }

    /**
     * Deletes the cached document previews; collage cells keep their archives.
     */
    public static void releaseCache() {
        // The cache folder itself stays; only its contents are deleted.
        deleteContents(getCacheDir());
    }

    /**
     * Deletes the cached previews and the collage archives.
     */
    public static void clearCache() {
        releaseCache();
        deleteContents(getCollageDirectory());
    }

    /**
     * True when a file of that name is in the cache folder.
     */
    public static boolean exists(String cacheKey) {
        // cacheKey is resolved relative to the cache folder, so a key that contains slashes points
        // into subfolders.
        return new File(getCacheDir(), cacheKey).exists();
    }

    public static boolean fileExists(String path) {
        // A null path gives false instead of throwing.
        return path != null && new File(path).exists();
    }

    public static void makeDirs(String path) {
        // A null path is ignored, and the result of mkdirs is not checked.
        if (path != null) {
            new File(path).mkdirs();
        }
    }

    /**
     * Deletes the folder with everything in it. True when nothing is left at that place.
     */
    public static boolean deleteDirectory(File dir) {
        // Children go first because File.delete removes only empty folders.
        deleteContents(dir);
        // Plain files come here too: deleteContents finds nothing to list, so the file is simply
        // deleted. The result is also true when the path was already gone.
        return !dir.exists() || dir.delete();
    }

    private static void deleteContents(File dir) {
        // listFiles is null for a plain file or a folder that cannot be read, which ends the
        // recursion there.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Per-entry results are ignored; an entry that cannot be deleted keeps its parent
                // folder, and deleteDirectory then returns false for that parent.
                deleteDirectory(f);
            }
        }
    }

    public static InputStream openAsset(Context context, String path) throws IOException {
        return context.getAssets().open(path);
    }

    /**
     * An absolute path is a file; any other path is an asset.
     */
    public static InputStream openPath(Context context, String path) throws IOException {
        // "/data/x.json" opens a file, while "effects/x.json" opens an asset.
        return path.startsWith("/") ? new FileInputStream(path) : openAsset(context, path);
    }

    public static String readFile(File file) throws IOException {
        // readStream closes the stream opened here.
        return readStream(new FileInputStream(file));
    }

    /**
     * Reads a file, or an asset when the path is not absolute.
     */
    public static String readText(Context context, String path) throws IOException {
        return readStream(openPath(context, path));
    }

    public static String readRawText(Context context, int rawId) throws IOException {
        // An unknown id throws Resources.NotFoundException, which is unchecked.
        return readStream(context.getResources().openRawResource(rawId));
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it.
     */
    public static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BitmapUtils.copy(in, out);
            // The text is decoded only after the whole stream is buffered, so a multi-byte
            // character split across reads stays intact.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed even when the copy fails; if close also throws, its exception
            // replaces the copy's.
            in.close();
        }
    }
}
