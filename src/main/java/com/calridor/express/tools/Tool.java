package com.calridor.express.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calridor.express.ui.menu.ToolMenuItem;
import com.calridor.framework.EditorSession;
import com.calridor.framework.ImageDocument;

import core.base.operations.EffectStep;
import packs.ItemList;
import packs.PackItem;

/**
 * An editing tool. Its panel shows the thumbnails of its items; the chosen item is applied to
 * EditorSession's current document as one step, which undo takes off again.
 */
public abstract class Tool {

    /**
     * Told when the user is done with a tool or a menu entry; success is false when nothing is
     * to be kept.
     */
    public interface Listener {
        void onActivityResultFlag(boolean success);
    }

    public abstract String getId();

    public abstract String getName();

    /**
     * Whether the tool lets the user compare the image before and after it.
     */
    protected boolean supportsCompare() {
        return true;
    }

    public abstract ItemList loadItems(Context context);

    /**
     * Adds the item's effect to the document's operations, renders it onto the current image and
     * tells the document's listeners.
     */
    public void apply(Context context, PackItem item) {
        ImageDocument document = EditorSession.getInstance().getCurrentDocument();
        document.getOperationStack().add(new EffectStep(item.getSource()));
        document.setCurrentBitmap(document.renderCurrent(context));
        EditorSession.getInstance().setCurrentDocument(document);
    }

    /**
     * The view of an item of the selected menu entry has a new bitmap (null while it renders
     * again), and shows it.
     */
    public void onViewUpdated(View view, Bitmap bitmap, ToolMenuItem selectedItem, Bundle bundle) {
        ((ImageView) view).setImageBitmap(bitmap);
    }
}
