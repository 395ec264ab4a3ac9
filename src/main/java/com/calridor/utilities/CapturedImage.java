/*
 * Keeps a captured bitmap and its rotation, with access to the bitmap synchronized on the
 * instance. load makes the photo upright, release compresses it to a temp JPEG and frees the
 * memory, and a later load decodes that file again. setSaved and waitSaved let one thread block
 * until another marks the image saved.
 */
package com.calridor.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calridor.camera.CameraUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A photo just taken, with the rotation that makes it upright. Released, it waits in its file
 * until load brings it back.
 */
public class CapturedImage {
    private static final int JPEG_QUALITY = 95;

    /**
     * Every instance uses the same capture.jpg in the temp directory, so one image's release
     * overwrites what another left there.
     */
    private final File file = new File(StorageUtils.getTempDirectory(), "capture.jpg");
    private Bitmap bitmap;
    private int rotation;
    private boolean saved;

    public CapturedImage(Bitmap bitmap, int rotation) {
        this.bitmap = bitmap;
        this.rotation = rotation;
    }

    /**
     * Turns the photo upright into a mutable ARGB_8888 bitmap, which effects can draw into, and
     * recycles the one taken. Does nothing the second time. After release it reads the photo back
     * from its file.
     */
    public synchronized void load() {
        if (bitmap == null && file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        }
        // A photo released before its first load keeps its rotation, so the bitmap decoded back
        // from the file is still turned here.
        if (bitmap == null || (rotation % 360 == 0 && bitmap.isMutable() && bitmap.getConfig() == Bitmap.Config.ARGB_8888)) {
            return;
        }
        Bitmap upright = CameraUtils.rotate(bitmap, rotation);
        bitmap.recycle();
        bitmap = upright;
        // Rotation drops to 0 once it has been applied, so a later release and load do not turn
        // the photo a second time.
        rotation = 0;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Writes the photo to its file and frees the bitmap.
     */
    public synchronized void release() {
        if (bitmap != null) {
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } catch (IOException e) {
                Logger.error("CapturedImage " + file + " " + e);
            }
            bitmap.recycle();
            bitmap = null;
        }
    }

    public File getFile() {
        return file;
    }

    public synchronized void setSaved(boolean saved) {
        this.saved = saved;
        // notifyAll wakes every thread in waitSaved, and each one rechecks saved.
        notifyAll();
    }

    /**
     * Blocks until setSaved(true).
     */
    public synchronized void waitSaved() throws InterruptedException {
        // The loop rechecks saved after every wake, so spurious wakeups and setSaved(false) keep
        // the caller waiting.
        while (!saved) {
            wait();
        }
    }
}
