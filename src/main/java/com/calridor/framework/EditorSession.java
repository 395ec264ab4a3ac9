package com.calridor.framework;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.calridor.utilities.MessageUtils;

/**
 * Holds the document currently being edited and the computed layout bounds.
 */
public class EditorSession
{
    private ImageDocument currentDocument;
    private int[][] layoutBounds;
    protected static EditorSession instance;

    protected EditorSession()
    {
    }

    public static EditorSession getInstance()
    {
        if ( instance == null )
        {
            instance = new EditorSession();
        }
        return instance;
    }

    /**
     * Row 0 is the long side minus top padding by the short side minus left padding. Row 1 swaps
     * the sides and subtracts bottom and right padding. Row 2 is a square of the larger of the two
     * smaller sides. Example: 1920x1080 with top 100, left 50, bottom 80, right 60 gives
     * 1820x1030, 1000x1860 and 1030x1030.
     */
    protected void computeLayout( Context context, int topPadding, int leftPadding, int bottomPadding,
            int rightPadding )
    {
        // If we have already computed a layout, always return that one -
        // subsequent changes in parameters will not have any effect
        if ( layoutBounds != null )
        {
            return;
        }
        DisplayMetrics metrics = MessageUtils.getDisplayMetrics( context );
        int actualWidth = 0;
        int actualHeight = 0;
        // actualWidth always gets the longer side, whatever the current orientation.
        if ( metrics.widthPixels > metrics.heightPixels )
        {
            actualWidth = metrics.widthPixels;
            actualHeight = metrics.heightPixels;
        }
        else
        {
            actualWidth = metrics.heightPixels;
            actualHeight = metrics.widthPixels;
        }
        int landscapeWidth = actualHeight - bottomPadding;
        int landscapeHeight = actualWidth - rightPadding;
        actualWidth -= topPadding;
        actualHeight -= leftPadding;
        layoutBounds = new int[ 3 ][ 2 ];
        layoutBounds[ 0 ][ 0 ] = actualWidth;
        layoutBounds[ 0 ][ 1 ] = actualHeight;
        layoutBounds[ 1 ][ 0 ] = landscapeWidth;
        layoutBounds[ 1 ][ 1 ] = landscapeHeight;
        // The largest of the smaller sides of both orientations.
        int smaller = actualWidth > actualHeight ? actualHeight : actualWidth;
        int landscapeSmaller = landscapeWidth > landscapeHeight ? landscapeHeight : landscapeWidth;
        smaller = smaller > landscapeSmaller ? smaller : landscapeSmaller;
        layoutBounds[ 2 ][ 0 ] = smaller;
        layoutBounds[ 2 ][ 1 ] = smaller;
    }

    protected void initLayout( Context context )
    {
        // Computes the layout without any padding.
        computeLayout( context, 0, 0, 0, 0 );
    }

    /**
     * If this runs before computeLayout is called with padding, the zero-padding bounds are kept
     * for good.
     */
    public int[][] getLayoutBounds( Context context )
    {
        // Computes the layout on demand if it has not been computed yet.
        if ( layoutBounds == null )
        {
            initLayout( context );
        }
        return layoutBounds;
    }

    /**
     * Does nothing without a document. Otherwise it parcels the document under the key and saves
     * the operation state with the current bitmap.
     */
    public void saveCurrentDocument( Context context, Bundle savedInstanceState )
    {
        final ImageDocument document = getCurrentDocument();
        if ( document == null )
        {
            return;
        }

        savedInstanceState.putParcelable( "com.calridor.extra.image", document );
        document.saveCurrentState( context );
    }

    public ImageDocument getCurrentDocument()
    {
        return currentDocument;
    }

    /**
     * Listeners are told even when the same document or null is set.
     */
    public void setCurrentDocument( ImageDocument currentDocument )
    {
        this.currentDocument = currentDocument;

        // The current document has been changed. Notify the listeners.
        ImageEventHub.getInstance().notifyImageChanged( currentDocument );
    }
}
