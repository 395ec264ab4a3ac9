/*
 * Keeps two lazily created listener lists in one shared instance: one for a replaced current
 * document and one for updated image content. Each event is delivered synchronously, on the
 * caller's thread, to listeners in the order they were added. EditorSession.setCurrentDocument
 * fires the change event and ImageDocument.updateImage fires the load event.
 */
package com.calridor.framework;

import java.util.LinkedList;
import java.util.List;

/**
 * The class holds listeners which receive image changed events.
 */
public class ImageEventHub
{
    public static interface ImageChangeListener
    {
        /**
         * Called when the current document has been replaced.
         * 
         * @param changedImage the new current image document
         */
        void onImageChanged( ImageDocument changedImage );
    }

    public static interface ImageLoadListener
    {
        /**
         * Called when the current image of a document has been updated.
         * 
         * @param loadedImage the image document with the new content
         */
        void onImageLoaded( ImageDocument loadedImage );
    }

    /**
     * The add methods check contains first, so adding the same listener twice keeps one entry, and
     * null is never stored.
     */
    private final List< ImageChangeListener > imageChangeListeners = new LinkedList< ImageChangeListener >();
    private final List< ImageLoadListener > imageLoadListeners = new LinkedList< ImageLoadListener >();

    private ImageEventHub()
    {
    }

    private static ImageEventHub instance;

    /**
     * Created on the first call and reused afterwards.
     */
    public static ImageEventHub getInstance()
    {
        if ( instance == null )
        {
            instance = new ImageEventHub();
        }
        return instance;
    }

    public void addImageChangeListener( ImageChangeListener listener )
    {
        if ( listener != null && !imageChangeListeners.contains( listener ) )
        {
            imageChangeListeners.add( listener );
        }
    }

    public void addImageLoadListener( ImageLoadListener imageLoadListener )
    {
        if ( imageLoadListener != null && !imageLoadListeners.contains( imageLoadListener ) )
        {
            imageLoadListeners.add( imageLoadListener );
        }
    }

    public boolean removeImageChangeListener( ImageChangeListener listener )
    {
        if ( listener == null )
        {
            return false;
        }

        return imageChangeListeners.remove( listener );
    }

    public boolean removeImageLoadListener( ImageLoadListener imageLoadListener )
    {
        // There is no null check here, but since null is never added, removing null just returns
        // false.
        return imageLoadListeners.remove( imageLoadListener );
    }

    public void notifyImageChanged( ImageDocument changedImage )
    {
        // The list is iterated directly, so callbacks must not add or remove listeners while a
        // notification is running.
        for ( ImageChangeListener listener : imageChangeListeners )
        {
            listener.onImageChanged( changedImage );
        }
    }

    public void notifyImageLoaded( ImageDocument loadedImage )
    {
        for ( ImageLoadListener listener : imageLoadListeners )
        {
            listener.onImageLoaded( loadedImage );
        }
    }
}
