/*
 * Static helpers that carry a collage operation and a cell index between screens in Intent extras.
 * Replacing images uses the "replace" extras plus the new URIs, while editing one cell uses the
 * "editing" extras. editCell saves the cell's transform before launching CollageActivity,
 * restoreCell reloads the cell and puts that transform back, returnToCollage stores the edited
 * bitmap as the cell's preview and reopens CollageActivity, and setCellImage swaps the cell object
 * itself. Every launch here first clears EditorSession's current document. One static slot passes
 * a CollageOperationItem from setPendingOperation to takePendingOperation.
 */
package com.calridor.collage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.calridor.express.operation.CollageEditOperation;
import com.calridor.framework.EditorSession;
import com.calridor.framework.ImageDocument;
import com.calridor.template.TemplateCollageActivity;
import com.calridor.utilities.DeviceUtils;
import com.calridor.utilities.MessageUtils;
import com.calridor.utilities.StorageUtils;

import io.binstream.github.demo.tw.R;

import java.io.IOException;
import java.util.ArrayList;

public class CollageIntentHelper {
    private static CollageOperationItem pendingOperation;

    /**
     * Returns true only when an error was shown and the caller should stop. With zero free space
     * and an SD card present, the first branch is skipped and the 2 MB check fails instead.
     */
    public static boolean checkStorage(Context context) {
        // Report an error if there is no storage or less than 2 MB is free
        long freeSpace = StorageUtils.getAvailableSpace();
        if (freeSpace == 0 && !StorageUtils.isSdCardAvailable()) {
            MessageUtils.showMessage(context, context.getString(R.string.sd_card_not_found), 1);
            return true;
        } else if (freeSpace < 1024 * 1024 * 2) {
            MessageUtils.showMessage(context, context.getString(R.string.error_out_of_space), 1);
            return true;
        }

        // See how much space needs by all the snapshots
        long snapshotTotalSize = DeviceUtils.getSnapshotCount(context) * DeviceUtils.getSnapshotSize(context);
        // Warns but does not block when all snapshots together need more than 1% of free space.
        // For example, 200 MB free gives a 2 MB limit, and 10 snapshots of 300 KB need 3 MB, so
        // the warning shows and false is still returned.
        if (freeSpace / 100 < snapshotTotalSize) {
            MessageUtils.showMessage(context, context.getString(R.string.warn_may_out_of_space), 1);
        }
        return false;
    }

    /**
     * Puts the saved mode, cell index and operation back into the intent so the extra readers
     * below see them. Absent keys become mode 0 and index -1, and a null bundle changes nothing.
     */
    public static void restoreExtras(Bundle savedInstanceState, Intent intent) {
        if (savedInstanceState != null) {
            intent.putExtra(
                    "com.calridor.express.extra.editing.mode",
                    savedInstanceState.getInt("com.calridor.express.extra.editing.mode", 0));
            intent.putExtra(
                    "com.calridor.express.extra.editing.collage.index",
                    savedInstanceState.getInt("com.calridor.express.extra.editing.collage.index", -1));
            intent.putExtra(
                    "com.calridor.express.extra.editing.collage.operation",
                    (Parcelable) savedInstanceState.getParcelable("com.calridor.express.extra.editing.collage.operation"));
        }
    }

    public static void setPendingOperation(Context context, CollageEditOperation operation) {
        pendingOperation = new CollageOperationItem(context, operation);
    }

    /**
     * Hands the item over once: the slot is emptied, so a second call returns null, and
     * setPendingOperation overwrites an item that was not taken.
     */
    public static CollageOperationItem takePendingOperation() {
        CollageOperationItem item = pendingOperation;
        pendingOperation = null;
        return item;
    }

    public static void replaceCollageImages(Context context, Intent intent, ArrayList<Uri> uris) {
        startReplace(context, intent, uris, CollageActivity.class);
    }


    public static void replaceTemplateImages(Context context, Intent intent, ArrayList<Uri> uris) {
        startReplace(context, intent, uris, TemplateCollageActivity.class);    
    }
    
    /**
     * The template name is copied only when the source intent has that extra.
     */
    public static void startReplace(Context context, Intent intent, ArrayList<Uri> uris, Class<?> clazz) {
        Intent newIntent = new Intent(context, clazz);
        CollageEditOperation operation = intent.getParcelableExtra("com.calridor.express.extra.collage.replace.operation");
        int index = intent.getIntExtra("com.calridor.express.extra.collage.replace.index", -1);

        newIntent.putExtra("com.calridor.express.extra.collage.replace.operation", operation);
        newIntent.putExtra("com.calridor.express.extra.collage.replace.index", index);
        newIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        if (intent.hasExtra("template")) {
            newIntent.putExtra("template", intent.getStringExtra("template"));
        }

        // Operation image to memory
        EditorSession.getInstance().setCurrentDocument(null);

        context.startActivity(newIntent);
    }

    /**
     * The transform is saved before leaving so restoreCell can reapply it. A null entry at the
     * index launches nothing.
     */
    public static void editCell(Context context, Intent intent) {
        Intent newIntent = new Intent(context, CollageActivity.class);

        CollageEditOperation operation = intent.getParcelableExtra("com.calridor.express.extra.editing.collage.operation");
        int index = intent.getIntExtra("com.calridor.express.extra.editing.collage.index", -1);

        CollageItemImage cell = operation.getItems().get(index);
        if (cell == null) {
            return;
        }

        cell.saveTransform();

        newIntent.putExtra("com.calridor.express.extra.editing.collage.operation", operation);
        newIntent.putExtra("com.calridor.express.extra.editing.collage.index", index);

        // Operation image to memory
        EditorSession.getInstance().setCurrentDocument(null);

        context.startActivity(newIntent);
    }

    /**
     * Reads the same extras as editCell. It reloads the cell's bitmaps, drops its operations and
     * reapplies the saved transform, then returns the cell itself. An IOException from the reload
     * reaches the caller.
     */
    public static ImageDocument restoreCell(Context context, Intent intent) throws IOException {
        CollageEditOperation operation = intent.getParcelableExtra("com.calridor.express.extra.editing.collage.operation");
        int index = intent.getIntExtra("com.calridor.express.extra.editing.collage.index", -1);

        CollageItemImage cell = operation.getItems().get(index);
        cell.reloadImages(context);
        cell.clearOperations();
        cell.restoreTransform();
        return cell;
    }

    /**
     * A null document or cell, or a failed preview write, returns without reopening the collage.
     */
    public static void returnToCollage(Context context, Intent intent, ImageDocument currentDoc) {
        if (currentDoc == null) {
            return;
        }
        Intent collageUI = new Intent(context, CollageActivity.class);

        CollageEditOperation operation = intent.getParcelableExtra("com.calridor.express.extra.editing.collage.operation");
        int index = intent.getIntExtra("com.calridor.express.extra.editing.collage.index", -1);

        CollageItemImage cell = operation.getItems().get(index);
        if (cell == null) {
            return;
        }

        try {
            cell.saveArchivedPreview(context, currentDoc.getCurrentBitmap());
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        
        collageUI.putExtra("com.calridor.express.extra.editing.collage.operation", operation);
        collageUI.putExtra("com.calridor.express.extra.editing.collage.index", index);

        // Operation image to memory
        EditorSession.getInstance().setCurrentDocument(null);

        context.startActivity(collageUI);
    }

    /**
     * document must be a CollageItemImage, otherwise the cast throws ClassCastException.
     */
    public static void setCellImage(Intent intent, ImageDocument document) {
        final CollageEditOperation operation = intent.getParcelableExtra("com.calridor.express.extra.editing.collage.operation");
        final int index = intent.getIntExtra("com.calridor.express.extra.editing.collage.index", -1);
        operation.getItems().set(index, (CollageItemImage)document);
    }
}
