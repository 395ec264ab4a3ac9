/*
 * Walks a collage's images one at a time so that each ends with a bitmap at least as large as its
 * display size, then hands the collage to the save task. start fills the item array and
 * pendingCount, and advance either calls processItem or, once the count is zero, finishCollage.
 * Null items, items already big enough and items refittable from their archive are counted down at
 * once. Other items are rendered by a per-item SaveController whose onSaved or showSaveError
 * callbacks count down and resume the loop.
 */
package com.calridor.collage;

import android.content.Context;

import com.calridor.express.operation.CollageEditOperation;
import com.calridor.output.ImageSizes.ImageSize;
import com.calridor.output.SaveController;
import com.calridor.utilities.StorageUtils;
import core.base.operations.ResizeStep;

import java.util.List;

/**
 * Utility class for dealing with saving images in collages
 *  - ensure all collage images are rendered at maximal required resolution
 *  - save the result
 *
 */
public class CollageBatchExporter implements SaveController.SaveHost {

    /**
     * Save task that receives the finished collage; its own host supplies the context and dialogs
     * used below.
     */
    private final CollageSaveTask host;

    /*
     * Create a batch exporter
     * @param host where we're getting the data from
     */
    public CollageBatchExporter(CollageSaveTask host) {
        this.host = host;
    }

    private void finishCollage() {
        // Reached only from advance when pendingCount is zero, using the collage and settings
        // stored by start.
        host.prepareAndSave(collage, settings);
    }

    @Override
    public void onSaved(String sizeName, int[] size) {
        // A null size skips recording, but the item still counts as done so the loop moves on.
        if (size != null) {
            String relPath = exporter.getSavedPath();
            currentItem.setArchiveInfo(relPath, size);
            currentItem.releaseBitmaps();
        }
        pendingCount--;
        advance();
    }

    /**
     * Each finished or skipped item decrements pendingCount before calling here, so zero means
     * every item is done. Synchronous cases recurse through processItem, so call depth grows with
     * runs of items needing no render.
     */
    protected void advance() {
        if (pendingCount == 0) {
            finishCollage();
        } else {
            processItem();
        }
    }

    // parameters for the current render operation
    private SaveController exporter;
    private CollageItemImage currentItem;
    /**
     * Items not yet finished; starts at the item count and reaches zero when finishCollage runs.
     */
    private int pendingCount = 0;
    private int nextIndex = 0;
    private CollageItemImage[] items;
    private CollageOperationItem collage;
    private ImageSize settings;

    protected void processItem() {
        // Ignores calls after every item has been taken or counted down.
        if ((pendingCount <= 0) || (nextIndex >= items.length)) {
            return;
        }
        currentItem = items[nextIndex];
        nextIndex ++;
        if (currentItem == null) {
            pendingCount --;
            advance();
            return;
        }

        // A released bitmap is reloaded from the archive, since the size checks below read it.
        if (currentItem.getCurrentBitmap() == null) {
            currentItem.reloadArchive(getContext());
        }
        if ((currentItem.getCurrentBitmap().getWidth() <
                currentItem.getDisplayWidth()) ||
            (currentItem.getCurrentBitmap().getHeight() <
                currentItem.getDisplayHeight())) {

            // If the archived copy already covers the display size, the item is refit from it
            // instead of re-rendered.
            if ((currentItem.getArchivedWidth() >=
                    currentItem.getDisplayWidth()) &&
                (currentItem.getArchivedHeight() >=
                    currentItem.getDisplayHeight())) {
                currentItem.fitToHeight(getContext(), currentItem.getDisplayHeight());
                pendingCount --;
                advance();
            } else {
                // A fresh controller per item with this object as host, so completion arrives in
                // onSaved or showSaveError, the only places the loop resumes for this branch.
                exporter = new SaveController(this);
                int[] targetSize = computeTargetSize(
                        currentItem,
                        new int[] {
                                currentItem.getDisplayWidth(),
                                currentItem.getDisplayHeight(),
                        }
                );
                // Keeps the collage's save mode and quality but uses the item's computed
                // dimensions.
                ImageSize saveSpec = new ImageSize(
                        0, "",
                        targetSize[0], targetSize[1],
                        settings.mode,
                        settings.quality
                );
                exporter.setForceRender(true);
                exporter.prepareSaveWithSize(currentItem, 0, saveSpec);
            }
        } else {
            pendingCount --;
            advance();
        }
    }


    /**
     * Scales the display size back through the item's resize steps: apply maps the original size
     * to innerSize, and each axis becomes original times display over inner. Original 1000x800
     * reduced to 500x400 with display 300x200 gives 600x400.
     */
    private int[] computeTargetSize(CollageItemImage item, int[] targetSize) {
        int targetWidth = targetSize[0];
        int targetHeight = targetSize[1];

        if ((item.getOperations() != null) && (item.getOperations().length > 0)) {
            int originalWidth = item.getSize()[0];
            int originalHeight = item.getSize()[1];
            int[] innerSize = new int[] {
                    originalWidth,
                    originalHeight,
            };

            for (int i = 0; i < item.getOperations().length; i++) {
                ResizeStep resizeStep = item.getOperations()[i];
                if (resizeStep != null) {
                    resizeStep.apply(innerSize);
                }
            }

            targetWidth =
                    (int) ((originalWidth * targetSize[0] * 1.0f) / innerSize[0]);
            targetHeight =
                    (int) ((originalHeight * targetSize[1] * 1.0f) / innerSize[1]);
        }

        // A target whose area exceeds the original area by more than 20 pixels falls back to the
        // original size; 600x400 against 1000x800 is kept.
        if ((targetHeight * targetWidth -
                item.getSize()[0] * item.getSize()[1]) > 20) {
            targetWidth = item.getSize()[0];
            targetHeight = item.getSize()[1];
        }
        return new int[] {targetWidth, targetHeight};
    }

    @Override
    public void dismissDialog(int dialogId) {
        // the save progress dialog is not forwarded to the host
        if (dialogId != 2) {
            host.getHost().dismissDialog(dialogId);
        }
    }

    @Override
    public Context getContext() {
        return host.getHost().getContext();
    }

    @Override
    public void showDialog(int dialogId) {
        // Same filter as dismissDialog, so the host's shown and dismissed dialogs match.
        if (dialogId != 2) {
            host.getHost().showDialog(dialogId);
        }
    }

    @Override
    public void showSaveError(String userText, int textId, int dialogId) {
        // A failed render counts as finished and the loop moves on; the error text is not shown.
        pendingCount --;
        advance();
    }

    @Override
    public String getSaveDir() {
        return StorageUtils.getSaveDirectory().getAbsolutePath();
    }

    /**
     * Stores the collage and settings, copies the images into an array and sets pendingCount to
     * their number; an empty list goes straight to finishCollage.
     */
    public void start(CollageOperationItem op, ImageSize size) {
        collage = op;
        settings = size;

        CollageEditOperation cop = op.getOperation();
        List<CollageItemImage> images = cop.getImages();
        CollageItemImage[] array = new CollageItemImage[images.size()];
        images.toArray(array);
        items = array;

        pendingCount = array.length;
        nextIndex = 0;

        cop.setTargetSize(size);
        advance();
    }
}
