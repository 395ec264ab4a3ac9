package com.calridor.express.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.calridor.express.ui.menu.ToolMenuItem;
import com.calridor.framework.ApplyEffectsTask;
import com.calridor.framework.EditorSession;
import com.calridor.framework.ImageDocument;

import app.core.packs.effects.EffectProcessor;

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
     * Renders the item's effect onto a copy of the current image in an ApplyEffectsTask, then adds
     * it to the document's operations as one step, shows the result and tells the document's
     * listeners.
     */
    public void apply(final Context context, final PackItem item) {
        final ImageDocument document = EditorSession.getInstance().getCurrentDocument();
        ApplyEffectsTask task = new ApplyEffectsTask(new EffectProcessor[] { (EffectProcessor) item.getSource() }, true, false);
        task.setListener(new ApplyEffectsTask.EffectsResultListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Bitmap resultBitmap, Bitmap firstStepBitmap, boolean forCache) {
                document.getOperationStack().add(new EffectStep(item.getSource()));
                document.getOperationStack().saveState(context, resultBitmap);
                document.setCurrentBitmap(resultBitmap);
                EditorSession.getInstance().setCurrentDocument(document);
            }
        });
        task.executeOnExecutor(ApplyEffectsTask.EXECUTOR, document.getCurrentBitmap());
    }

    /**
     * The view of an item of the selected menu entry has a new bitmap (null while it renders
     * again), and shows it.
     */
    public void onViewUpdated(View view, Bitmap bitmap, ToolMenuItem selectedItem, Bundle bundle) {
        ((ImageView) view).setImageBitmap(bitmap);
    }
}
