/*
 * A document is built from a bitmap and a size, from a Uri alone, or from a Parcel that restores
 * only the Uri, name, size and format. decodeImage calls the subclass's loadFromDefaultPath hook,
 * then decodes and caches a preview fitted to the editor's layout bounds. Along the way
 * createOriginalBitmap fills in size and format. Saves use renderAtSize, which decodes the whole
 * source at exact dimensions and throws where decodeRegion would return null. loadFromLocation may
 * swap the Uri for a private file copy, which later decodes then read.
 */
package com.calridor.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import app.font.asset.TransformOptions;

import com.calridor.utilities.BitmapUtils;
import com.calridor.utilities.Logger;

import core.base.errors.ImageException;
import core.image.tools.TransformState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * An image read from its source Uri: its full size and format, the preview that the editor
 * shows (fitted to the layout bounds) and renders of the whole image at any size for saving.
 * Bitmaps are not parcelled; subclasses load them again after a restore.
 */
public abstract class BaseDocument implements Parcelable
{
    // The image being edited.
    protected Bitmap currentBitmap;
    // The decoded preview, kept until a subclass drops it.
    protected Bitmap cachedPreview;

    private Uri uri;
    private String name;
    /**
     * Null until it is set by the constructor, read by createOriginalBitmap or restored from a
     * Parcel.
     */
    private int[] size;
    private String format;
    /**
     * Not parcelled, so a restored document starts with a new TransformState.
     */
    private final TransformState transform = new TransformState();

    /**
     * size is the {width, height} of the full image that the bitmap shows; null takes the bitmap's.
     */
    public BaseDocument( Context context, Bitmap source, int[] size, Uri uri, String name )
    {
        this.uri = uri;
        this.name = name;
        // Passing a size lets the bitmap be smaller than the image it shows, for example a
        // 1000x750 bitmap of a 4000x3000 photo.
        this.size = size != null ? size : new int[] { source.getWidth(), source.getHeight() };
        currentBitmap = source;
    }

    public BaseDocument( Context context, Uri uri )
    {
        // The name, size and format stay null until the source is read.
        this.uri = uri;
    }

    protected BaseDocument( Parcel in )
    {
        // Reads in writeToParcel's order; a null size written there comes back as null.
        uri = in.readParcelable( Uri.class.getClassLoader() );
        name = in.readString();
        size = in.createIntArray();
        format = in.readString();
    }

    public abstract void loadImage( Context context ) throws IOException;

    /**
     * Called before the source is decoded; see loadFromLocation.
     */
    protected abstract void loadFromDefaultPath( Context context );

    /**
     * With copySource, a source that is not a file is copied into location and read from there,
     * so that the save service and a restored document read a file of their own.
     */
    protected void loadFromLocation( Context context, File location, boolean copySource )
    {
        // Nothing is copied unless copying was asked for, and not when there is no source or the
        // source is already a local file.
        if ( !copySource || uri == null || Uri.EMPTY.equals( uri ) || "file".equals( uri.getScheme() ) )
        {
            return;
        }
        // The current time in the name keeps copies in the same folder apart.
        File copy = new File( location, "source_" + System.currentTimeMillis() );
        try
        {
            BitmapUtils.copyTo( context, uri, copy );
            // The name is taken before uri changes; afterwards getSource would derive it from the
            // copy's file name.
            name = getSource().getName( context );
            uri = Uri.fromFile( copy );
        }
        catch ( IOException e )
        {
            // On failure uri and name stay as they were, so reading falls back to the original
            // source.
            Logger.error( "Copy source " + uri + " " + e );
        }
    }

    /**
     * The preview of the source, decoded once.
     */
    protected Bitmap decodeImage( Context context ) throws IOException
    {
        // The hook runs on every call, even when the cached preview is reused.
        loadFromDefaultPath( context );
        // A recycled preview can no longer be drawn, so it is decoded again.
        if ( cachedPreview == null || cachedPreview.isRecycled() )
        {
            cachedPreview = createOriginalBitmap( context );
        }
        return cachedPreview;
    }

    /**
     * Reads the source's size and format and decodes it fitted to the editor's layout bounds.
     * Null when there is no source.
     */
    protected Bitmap createOriginalBitmap( Context context ) throws IOException
    {
        if ( uri == null || Uri.EMPTY.equals( uri ) )
        {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This pass reads only the header, filling outWidth, outHeight and outMimeType without
        // decoding any pixels.
        bounds.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream( uri );
        try
        {
            BitmapFactory.decodeStream( in, null, bounds );
        }
        finally
        {
            // Closed in finally, so a failed header read does not leave the stream open.
            in.close();
        }
        size = new int[] { bounds.outWidth, bounds.outHeight };
        format = bounds.outMimeType;

        // The preview size fits the full size into the layout bounds, so size keeps the full
        // dimensions while the returned bitmap is smaller.
        int[] fit = BitmapUtils.computeFitSize( context, size[ 0 ], size[ 1 ], false, EditorSession.getInstance().getLayoutBounds( context ) );
        return BitmapUtils.loadBitmap( context, uri, fit[ 0 ], fit[ 1 ], null );
    }

    /**
     * The region of the source (all of it when null) at exactly width x height; null when it
     * cannot be read.
     */
    public Bitmap decodeRegion( Context context, int width, int height, Rect region )
    {
        if ( uri == null )
        {
            return null;
        }
        TransformOptions options = new TransformOptions();
        options.resizeMode = 0;
        // With keepAspect false the image is stretched to exactly width x height, so the caller
        // must pass the aspect it wants.
        options.keepAspect = false;
        try
        {
            return BitmapUtils.loadBitmap( context, uri, width, height, region, options );
        }
        catch ( IOException e )
        {
            // A read failure is logged and turned into null instead of being thrown.
            Logger.error( "Decode " + uri + " " + e );
            return null;
        }
    }

    public Bitmap renderAtSize( Context context, int width, int height ) throws ImageException
    {
        Bitmap bitmap = decodeRegion( context, width, height, null );
        if ( bitmap == null )
        {
            // decodeRegion's null becomes an ImageException, so the save path gets an error it
            // must handle.
            throw new ImageException( "Cannot render the image " + uri );
        }
        return bitmap;
    }

    /**
     * {width, height} of the full image; null before the source has been read.
     */
    public int[] getSize()
    {
        // Returns the stored array itself, so a caller that writes into it changes the document's
        // size.
        return size;
    }

    /**
     * The mime type of the source, null when unknown.
     */
    public String getFormat()
    {
        return format;
    }

    public Uri getUri()
    {
        return uri;
    }

    public TransformState getTransform()
    {
        return transform;
    }

    public Source getSource()
    {
        // Makes a new Source on each call, holding the uri and name as they are at that moment.
        return new Source( uri, name );
    }

    @Override
    public void writeToParcel( Parcel out, int flags )
    {
        // The order must match the parcel constructor.
        out.writeParcelable( uri, flags );
        out.writeString( name );
        out.writeIntArray( size );
        out.writeString( format );
    }

    /**
     * Where a document's image comes from.
     */
    public static class Source
    {
        private final Uri uri;
        private final String name;

        Source( Uri uri, String name )
        {
            this.uri = uri;
            this.name = name;
        }

        /**
         * The document's name, else the last part of the Uri without its extension, else null.
         */
        public String getName( Context context )
        {
            // Examples: a given name always wins; a null name with last segment photo.jpg gives
            // photo; .hidden keeps its leading dot, because dot > 0 fails; a null name with no
            // segment gives null.
            String segment = uri != null ? uri.getLastPathSegment() : null;
            if ( name != null || segment == null )
            {
                return name;
            }
            int dot = segment.lastIndexOf( '.' );
            return dot > 0 ? segment.substring( 0, dot ) : segment;
        }
    }
}
