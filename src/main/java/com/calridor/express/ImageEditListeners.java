/*
 * Keeps one process-wide list of ImageEditListener objects and passes each editor event on to
 * them. A caller invokes a notify method, and every registered listener gets the matching callback
 * in the order it was added. getInstance creates the single instance on first use, and its list
 * starts empty.
 */
package com.calridor.express;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.RectF;

import com.calridor.express.tools.Tool;

import java.util.LinkedList;
import java.util.List;

/**
 * Dispatch events to registered listeners
 */
public class ImageEditListeners {

    private static ImageEditListeners instance;

    private final List<ImageEditListener> listeners;

    private ImageEditListeners() {
        listeners = new LinkedList<>();
    }

    /**
     * Created on the first call and returned unchanged on every later call.
     */
    public static ImageEditListeners getInstance() {
        if (instance == null) {
            instance = new ImageEditListeners();
        }
        return instance;
    }

    public boolean removeListener(ImageEditListener listener) {
        // Returns false for null or for a listener that was never added; List.remove matches by
        // equals, like the contains check in addListener.
        return (listener != null) && listeners.remove(listener);
    }

    // ========================================================= //
    //                  EVENT DISPATCHING                        //
    // ========================================================= //

    public void notifyToolChanged(CanvasView editor, Tool tool) {
        // Callbacks must not add or remove listeners while this runs, because the for-each
        // iterator over the LinkedList would throw ConcurrentModificationException.
        for (ImageEditListener listener : listeners) {
            listener.onToolChanged(editor, tool);
        }
    }

    public void notifyImageChanged(CanvasView editor, Bitmap bitmap) {
        for (ImageEditListener listener : listeners) {
            listener.onImageChanged(editor, bitmap);
        }
    }

    public void notifyCanvasChanged(CanvasView editor) {
        for (ImageEditListener listener : listeners) {
            listener.onCanvasChanged(editor);
        }
    }

    public void notifyRectChanged(CanvasView editor, RectF rect) {
        for (ImageEditListener listener : listeners) {
            listener.onRectChanged(editor, rect);
        }
    }

    public void notifyColorFilterChanged(CanvasView editor, ColorFilter filter) {
        for (ImageEditListener listener : listeners) {
            listener.onColorFilterChanged(editor, filter);
        }
    }

    // ========================================================= //
    //                      LISTENERS                            //
    // ========================================================= //

    public interface ImageEditListener {
        void onCanvasChanged(CanvasView editor);

        void onImageChanged(CanvasView editor, Bitmap bitmap);

        void onColorFilterChanged(CanvasView editor, ColorFilter filter);

        void onRectChanged(CanvasView editor, RectF rect);

        void onToolChanged(CanvasView editor, Tool tool);
    }

    public void addListener(ImageEditListener listener) {
        // Ignores null and already registered listeners (matched by equals), so each listener
        // receives every event at most once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
