/*
 * A collage cell as an image document: it keeps a scaled-down preview file (path, name and pixel
 * size), a display size, a user transform of center, zoom and rotation, and a snapshot of the
 * inherited transform. storeOriginal or saveArchivedPreview writes the preview and records its
 * size and aspect ratio. fitToWidth, fitToHeight and reloadArchive then rebuild the current bitmap
 * from that file at any size with the same ratio. saveTransform and restoreTransform bracket an
 * editing session. All of this state travels through a Parcel, so writeToParcel and the Parcel
 * constructor must handle the same fields in the same order.
 */
package com.calridor.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.calridor.framework.ImageDocument;
import com.calridor.utilities.BitmapUtils;
import com.calridor.utilities.DebugLog;
import com.calridor.utilities.Logger;
import com.calridor.utilities.StorageUtils;

import core.image.tools.TransformState;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Substitute for collage selected images.
 * User can specify transform(rotate, zoom and center).
 */
@SuppressLint("SimpleDateFormat")
public class CollageItemImage extends ImageDocument implements Parcelable {

    private int archivedWidth;  // Archived preview image width
    private int archivedHeight; // Archived preview image height

    private int displayWidth;
    private int displayHeight;
    protected float aspectRatio;
    /**
     * Defaults to 0.5 on both axes, the same values resetTransform puts back; zoom and rotation
     * likewise start at 0.
     */
    protected float[] center = new float[] {0.5f, 0.5f};
    private float zoom = 0.0f;
    private float rotation = 0.0f;
    /**
     * Filled by saveTransform and applied by restoreTransform. The same instance is reused for
     * every snapshot, and it is parcelled with the cell.
     */
    private final TransformState savedTransform = new TransformState();

    private String imagePath;
    private String archiveFileName;

    public CollageItemImage(Context context, Uri imageUri) {
        super(context, imageUri);
    }

    /**
     * Returns the internal array, so writes through it change the cell.
     */
    public float[] getCenter() {
        return center;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
    
    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public void saveTransform() {
        getTransform().saveTo(savedTransform);
    }

    public void restoreTransform() {
        savedTransform.applyTo(getTransform());
    }

    /**
     * Rebuilds the bitmap only when none exists or its width differs, keeping the archived aspect
     * ratio. With a 300x200 archive (ratio 1.5) and width 600, the height is (int)(600 / 1.5) =
     * 400.
     */
    public void fitToWidth(Context ctx, int width) {
        Bitmap currentBitmap = getCurrentBitmap();
        if (currentBitmap == null || currentBitmap.getWidth() != width) {
            this.createMutableBitmap(ctx, width, (int)(width / aspectRatio));
        }
    }

    /**
     * Height counterpart of fitToWidth: ratio 1.5 and height 400 give width 600, and the int cast
     * truncates any fraction.
     */
    public void fitToHeight(Context ctx, int height) {
        Bitmap currentBitmap = getCurrentBitmap();
        if (currentBitmap == null || currentBitmap.getHeight() != height) {
            this.createMutableBitmap(ctx, (int)(height * aspectRatio), height);
        }
    }

    protected void createMutableBitmap(Context ctx, int width, int height) {
        // Reload the archived preview and scale it to the requested size.
        try {
            int archivedWidth = this.getArchivedWidth();
            int archivedHeight = this.getArchivedHeight();
            Bitmap reloaded = Bitmap.createBitmap(archivedWidth, archivedHeight, Bitmap.Config.ARGB_8888);
            BitmapUtils.loadInto(ctx, reloaded, imagePath);

            if (width != archivedWidth || height != archivedHeight) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(reloaded, width, height, true);
                if (scaledBitmap == null) {
                    DebugLog.warn("CollageItemImage:reloadCurrent createScaledBitmap return null.Is this out of memory?");
                }
                // createScaledBitmap can return its source object when no scaling is needed, so
                // the source is recycled only when a different bitmap came back.
                if (reloaded != scaledBitmap) {
                    reloaded.recycle();
                }
                setCurrentBitmap(scaledBitmap);
            } else {
                setCurrentBitmap(reloaded);
            }
        } catch (IOException e) {
            // On a read failure the current bitmap is left as it was and only this log entry is
            // written.
            Logger.error("CollageItemImage.reloadCurrent: Failed to load achive collage preview image: " + e.toString()
                    + ", mArchiveFileName=" + archiveFileName
                    + ", mArchivedWidth=" + archivedWidth
                    + ", mArchivedHeight=" + archivedHeight);
        }
    }

    /**
     * dimensions is {width, height}. The ratio is width/height as a float, so 400x300 gives 1.333.
     * Only the file-name part of the path is kept as the archive name.
     */
    public void setArchiveInfo(String thumbPath, int[] dimensions) {
        this.imagePath = thumbPath;
        archiveFileName = new File(thumbPath).getName();
        this.archivedWidth = dimensions[0];
        this.archivedHeight = dimensions[1];
        this.aspectRatio = archivedWidth * 1.0f / archivedHeight;
    }

    public void reloadArchive(Context ctx) {
        // Reload archive at its archived size
        createMutableBitmap(ctx, archivedWidth, archivedHeight);
    }


    /**
     * Reloads the archived preview and loads the original bitmap if it is missing.
     * @param ctx
     * @throws IOException
     */
    public void reloadImages(Context ctx) throws IOException {
        // The preview is always rebuilt at archived size, while the original is loaded only when
        // missing or recycled.
        reloadArchive(ctx);
        Bitmap original = this.originalBitmap;
        if (original == null || original.isRecycled()) {
            this.originalBitmap = loadBitmap(ctx);
        }
    }

    @Override
    protected String getCacheDirectory() {
        return StorageUtils.getCollageDirectory().getAbsolutePath();
    }

    public void resetTransform() {
        rotation = 0.0f;
        center[0] = 0.5f;
        center[1] = 0.5f;
        zoom = 0.0f;
    }

    @Override
    protected void loadFromDefaultPath(Context ctx) {
        loadFromLocation(ctx, StorageUtils.getCollageDirectory(), false);
    }

    public int getArchivedHeight() {
        return archivedHeight;
    }

    public int getArchivedWidth() {
        return archivedWidth;
    }

    /**
     * Drops the references to the original and cached preview without recycling them.
     */
    public void releaseBitmaps() {
        this.originalBitmap = null;
        cachedPreview = null;
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * A millisecond timestamp name is chosen only when none is set, so later saves reuse the same
     * preview name. The preview is written only if no file exists at imagePath, while
     * saveOriginalPreview runs on every call.
     */
    @Override
    protected void storeOriginal(Context context, Bitmap bitmap) throws IOException {
        // Save bitmap to file.
        SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        if (archiveFileName == null) {
            archiveFileName = "preview_" + formater.format(new Date());
        }

        if (!StorageUtils.fileExists(imagePath)) {
            saveArchivedPreview(context, bitmap);
        }

        saveOriginalPreview(context, bitmap);

        // Display size defaults to the archived size
        displayWidth = getArchivedWidth();
        displayHeight = getArchivedHeight();
    }
    
    /**
     * Records size and aspect ratio from the bitmap before writing it (800x600 gives 1.333), then
     * points imagePath at the file written to the collage directory under archiveFileName.
     */
    public void saveArchivedPreview(Context context, Bitmap bitmap) throws IOException {
        archivedHeight = bitmap.getHeight();
        archivedWidth = bitmap.getWidth();
        aspectRatio = bitmap.getWidth() * 1.0f / bitmap.getHeight();

        File previewFile = BitmapUtils.saveBitmap(context, bitmap, StorageUtils.getCollageDirectory().getAbsolutePath(), archiveFileName, true);
        imagePath = previewFile.getAbsolutePath();
    }

    public int getDisplayHeight() {
        return displayHeight;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Copies the center values instead of keeping the caller's array, so later changes to the
     * argument do not reach the cell.
     */
    public void setTransform(float rotation, float zoom, float[] center) {
        this.center[0] = center[0];
        this.center[1] = center[1];
        this.zoom = zoom;
        this.rotation = rotation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly. The snapshot's center goes out
     * as an array, while the cell's own center goes out as two floats.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.archivedWidth);
        dest.writeInt(this.archivedHeight);
        dest.writeInt(this.displayWidth);
        dest.writeInt(this.displayHeight);
        dest.writeString(this.imagePath);
        dest.writeString(this.archiveFileName);
        dest.writeFloat(this.aspectRatio);
        dest.writeFloat(this.center[0]);
        dest.writeFloat(this.center[1]);
        dest.writeFloat(this.zoom);
        dest.writeFloat(this.rotation);
        dest.writeFloat(savedTransform.rotation);
        dest.writeFloat(savedTransform.zoom);
        dest.writeFloatArray(savedTransform.center);
    }

    public static final Parcelable.Creator<CollageItemImage> CREATOR
            = new Parcelable.Creator<CollageItemImage>() {
        public CollageItemImage createFromParcel(Parcel in) {
            return new CollageItemImage(in);
        }

        public CollageItemImage[] newArray(int size) {
            return new CollageItemImage[size];
        }
    };

    public CollageItemImage(Parcel in) {
        super(in);
        this.archivedWidth = in.readInt();
        this.archivedHeight = in.readInt();
        this.displayWidth = in.readInt();
        this.displayHeight = in.readInt();
        this.imagePath = in.readString();
        this.archiveFileName = in.readString();
        this.aspectRatio = in.readFloat();
        this.center[0] = in.readFloat();
        this.center[1] = in.readFloat();
        this.zoom = in.readFloat();
        this.rotation = in.readFloat();
        savedTransform.rotation = in.readFloat();
        savedTransform.zoom = in.readFloat();
        // readFloatArray fills the existing array, so its length must equal the one written by
        // writeToParcel.
        in.readFloatArray(savedTransform.center);
    }

    /**
     * Each call asks for a stream save under a new timestamped preview_ file name, independent of
     * archiveFileName.
     */
    @Override
    public void onPrepareSave(Context context, Bundle extras) {
        super.onPrepareSave(context, extras);
        extras.putBoolean("com.calridor.extra.save.as.stream", true);
        String fileName = "preview_" + (new SimpleDateFormat("yyyyMMddHHmmssSSS")).format(new Date());
        extras.putString("com.calridor.extra.save.stream.filename", fileName);
    }
}
