/*
 * Presents a CollageEditOperation as an image document with an empty URI. Its original bitmap is
 * rendered by the operation at the canvas size fitted into the editor's layout bounds, while
 * getSize still reports the full canvas, and region decoding yields only a new bitmap of the
 * requested size. The operation is listed as the first step ahead of the inherited ones, and undo
 * stays available until clearOperations runs.
 */
package com.calridor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.calridor.express.operation.CollageEditOperation;
import com.calridor.framework.EditorSession;
import com.calridor.framework.ImageDocument;
import com.calridor.utilities.BitmapUtils;
import com.calridor.utilities.StorageUtils;

import core.base.operations.ResizeStep;

import java.util.ArrayList;
import java.util.List;

/**
 * A pseudo ImageDocument for saving and restoring the operation for collage activity.
 */
public class CollageOperationItem extends ImageDocument {

    private final CollageEditOperation operation;
    /**
     * Set by clearOperations; until then canUndo reports true regardless of the inherited state.
     */
    private boolean released = false;

    public CollageOperationItem(Context context, CollageEditOperation operation) {
        super(context, Uri.EMPTY);
        this.operation = operation;
    }

    @Override
    protected Bitmap createOriginalBitmap(Context context) {
        int[] size = BitmapUtils.computeFitSize(context, operation.getCanvasWidth(), operation.getCanvasHeight(), false, EditorSession.getInstance().getLayoutBounds(context));
        return operation.renderBitmap(context, size[0], size[1]);
    }

    /**
     * The full size is the operation's canvas; the bitmap is a preview fitted to the editor.
     */
    @Override
    public int[] getSize() {
        return new int[] {operation.getCanvasWidth(), operation.getCanvasHeight()};
    }

    @Override
    public Bitmap decodeRegion(Context context, int width, int height, Rect rect) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void releaseResources() {
        super.releaseResources();
        StorageUtils.releaseCache();
    }

    @Override
    public ResizeStep[] getOperations() {
        // The collage operation always comes first, followed by the inherited steps in their
        // order, so two inherited steps give an array of three.
        ResizeStep[] serviceOps = super.getOperations();

        List<ResizeStep> operations = new ArrayList<ResizeStep>(serviceOps.length + 1);
        operations.add(operation);
        for (ResizeStep serviceOp: serviceOps) {
            operations.add(serviceOp);
        }

        return operations.toArray(new ResizeStep[operations.size()]);
    }

    @Override
    public boolean canUndo() {
        if (!released) {
            return true;
        }

        return super.canUndo();
    }

    @Override
    public void clearOperations() {
        released = true;
        super.clearOperations();
    }

    public CollageEditOperation getOperation() {
        return this.operation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The operation is written after the inherited fields, matching the read order of the Parcel
     * constructor, which uses CollageEditOperation's class loader.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.operation, flags);
    }

    public static final Parcelable.Creator<CollageOperationItem> CREATOR
            = new Parcelable.Creator<CollageOperationItem>() {
        public CollageOperationItem createFromParcel(Parcel in) {
            return new CollageOperationItem(in);
        }

        public CollageOperationItem[] newArray(int size) {
            return new CollageOperationItem[size];
        }
    };

    public CollageOperationItem(Parcel in) {
        super(in);
        this.operation = in.readParcelable(CollageEditOperation.class.getClassLoader());
    }
}
