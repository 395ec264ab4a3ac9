/*
 * Keeps an editable image made of four parts: the bitmap being shown, an immutable copy of the
 * source as the original, an optional edited bitmap, and a stack of operations. The original is
 * also written to a cache file whose path and size go into the parcel, so a restored document
 * reloads it in loadBitmap before falling back to decoding. loadImage then rebuilds the current
 * bitmap by running the operation stack over the original. saveImage renders at the requested
 * size, runs the given or stacked operations with progress callbacks, writes the result and
 * reports paths and size in a result bundle.
 */
package com.calridor.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.calridor.output.ImageSizes;
import com.calridor.output.SaveConnection;
import com.calridor.utilities.BitmapUtils;
import com.calridor.utilities.Logger;
import com.calridor.utilities.SaveResult;
import com.calridor.utilities.StorageUtils;

import core.base.errors.ImageException;
import core.base.operations.OperationStack;
import core.base.operations.ResizeStep;

import java.io.File;
import java.io.IOException;

// An image document holding the original image, the current image and the operations applied to it.
// The original image is kept as a preview file so that the document can be restored from a parcel.
public class ImageDocument extends BaseDocument
{
    /**
     * Absolute path of the cached original preview; it stays null until saveOriginalPreview
     * succeeds, and while null loadOriginalPreview returns null.
     */
    private String originalPath;
    /**
     * Dimensions of the saved preview, used to allocate the bitmap it is loaded back into.
     */
    private int originalWidth;
    private int originalHeight;

    // The original image bitmap.
    protected Bitmap originalBitmap;
    /**
     * Changed only through setEditedBitmap, which refuses the original bitmap;
     * createTintedThumbnail prefers it to the current bitmap.
     */
    private Bitmap editedBitmap;

    /**
     * Non-null after construction: new documents create an empty stack and parcelled ones read
     * theirs back.
     */
    private final OperationStack operationStack; // Operations applied to this image document.
    /**
     * Filled lazily by getAppName, which holds the object lock while it checks and sets it.
     */
    private String cachedAppName;

    // Creates a small thumbnail with the given color drawn behind the image.
    public Bitmap createTintedThumbnail( int color )
    {
        // Falls back to the current image if there is no edited one.
        Bitmap sourceBitmap = getEditedBitmap();
        if ( sourceBitmap == null )
        {
            sourceBitmap = currentBitmap;
        }

        if ( sourceBitmap == null )
        {
            return null;
        }
        // The default is half size with ratio 0.5; for example, a 400x200 source gives a 200x100
        // thumbnail.
        int width = ( int ) ( 0.5f * sourceBitmap.getWidth() );
        int height = ( int ) ( 0.5f * sourceBitmap.getHeight() );

        float maxLength = width > height ? width : height;
        float ratio = 0.5f;
        // Larger images are scaled so the longer side becomes 150. For a 1000x600 source the
        // half-size maximum is 500, so the ratio is 0.3 and the thumbnail is 300x180, hmm, no: the
        // ratio is 150/500 = 0.3, giving 300x180 from the full source size.
        if ( maxLength > 300.0f )
        {
            ratio = 150.0f / maxLength;
            width = ( int ) ( sourceBitmap.getWidth() * ratio );
            height = ( int ) ( sourceBitmap.getHeight() * ratio );
        }

        // Clamps each side to at least 1, so createBitmap never gets a zero dimension from a tiny
        // source.
        width = width < 1 ? 1 : width;
        height = height < 1 ? 1 : height;

        // The matrix moves the source centre to the origin, scales it, then moves it to the
        // thumbnail centre, so the image stays centred even after the size clamp.
        Matrix matrix = new Matrix();
        matrix.postTranslate( -sourceBitmap.getWidth() * 0.5f, -sourceBitmap.getHeight() * 0.5f );
        matrix.postScale( ratio, ratio );
        matrix.postTranslate( width * 0.5f, height * 0.5f );

        Bitmap thumbnail = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
        Canvas tempCanvas = new Canvas( thumbnail );
        tempCanvas.setMatrix( matrix );
        Paint tempPaint = new Paint();
        // DST_OVER puts the color behind the bitmap's pixels, so it shows only through transparent
        // or translucent parts of the image.
        tempPaint.setColorFilter( new PorterDuffColorFilter( color, PorterDuff.Mode.DST_OVER ) );
        tempCanvas.drawBitmap( sourceBitmap, 0.0f, 0.0f, tempPaint );

        BitmapUtils.prepareBitmap( thumbnail );

        return thumbnail;
    }
    protected Bitmap loadOriginalPreview( Context context )
    {
        if ( this.originalPath == null )
        {
            return null;
        }

        // Allocated at the saved dimensions, and loadInto then fills this bitmap from the preview
        // file.
        Bitmap bitmap = Bitmap.createBitmap( originalWidth, originalHeight, Bitmap.Config.ARGB_8888 );
        try
        {
            BitmapUtils.loadInto( context, bitmap, originalPath );

        } catch ( IOException e )
        {
            Logger.error( "Load original preview image " + e.toString() );
            // On failure the buffer is recycled and null is returned, which makes loadBitmap
            // decode the source instead.
            bitmap.recycle();
            bitmap = null;
        }
        return bitmap;
    }
    protected String getCacheDirectory()
    {
        return StorageUtils.getCacheDir().getAbsolutePath();
    }
    protected void saveOriginalPreview( Context context, Bitmap bitmap )
    {
        // Skips the write when originalPath already names an existing file, so repeated loads
        // reuse one preview file.
        if ( ( bitmap != null ) && ( !bitmap.isRecycled() ) && !StorageUtils.fileExists( this.originalPath ) )
        {
            try
            {
                // nanoTime in the file name keeps previews saved at different moments from
                // overwriting each other in the shared cache directory.
                File image = BitmapUtils.saveBitmap( context, bitmap, getCacheDirectory(), "original_" + System.nanoTime(), true );
                originalPath = image.getAbsolutePath();
                originalWidth = bitmap.getWidth();
                originalHeight = bitmap.getHeight();
            }
            catch ( IOException e )
            {
                Logger.error( "Save original preview image " + e.toString() );
            }
        }
    }
    // Keeps an immutable copy of the bitmap as the original image and saves a preview of it to the disk.
    protected void storeOriginal( Context context, Bitmap bitmap ) throws IOException
    {
        // The false flag makes an immutable copy that is distinct from the caller's bitmap, which
        // lets setCurrentBitmap tell the original and the current image apart.
        originalBitmap = bitmap.copy( bitmap.getConfig(), false );
        saveOriginalPreview( context, originalBitmap );
    }

    public ImageDocument( Context context, Bitmap source, int[] size, Uri uri, String name )
    {
        super( context, source, size, uri, name );
        operationStack = new OperationStack();

        try
        {
            storeOriginal( context, source );
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }
    }
    // Restores the document from a parcel.
    protected ImageDocument( Parcel inParcel )
    {
        // Reads the fields in the same order that writeToParcel writes them; changing one order
        // without the other corrupts restored documents.
        super( inParcel );
        originalPath = inParcel.readString();
        originalWidth = inParcel.readInt();
        originalHeight = inParcel.readInt();
        operationStack = inParcel.readParcelable( OperationStack.class.getClassLoader() );
    }
    /**
     * This constructor stores no original; loadImage does that when it runs.
     */
    public ImageDocument( Context context, Uri uri )
    {
        super( context, uri );
        operationStack = new OperationStack();
    }
    public void updateImage( Bitmap bitmap )
    {
        // Listeners are told only about a real change, so passing the bitmap that is already
        // current notifies no one.
        if ( setCurrentBitmap( bitmap ) )
        {
            ImageEventHub.getInstance().notifyImageLoaded( this );
        }
    }
    public void saveCurrentState( Context context )
    {
        // Hands the current bitmap to the operation stack to persist;
        // EditorSession.saveCurrentDocument calls this right after putting the document in the
        // bundle.
        getOperationStack().saveState( context, getCurrentBitmap() );
    }
    public boolean canApplyOperations()
    {
        return operationStack.canApply();
    }
    @Override
    protected void loadFromDefaultPath( Context context )
    {
        loadFromLocation( context, StorageUtils.getCacheDir(), true );
    }
    // Loads the saved original preview if there is one, otherwise decodes the image.
    protected Bitmap loadBitmap( Context context ) throws IOException
    {
        Bitmap tempBitmap;

        // A preview saved before parcelling is used ahead of decoding the source again.
        tempBitmap = loadOriginalPreview( context );
        if ( tempBitmap != null )
        {
            return tempBitmap;
        }
        return decodeImage( context );
    }
    @Override
    public void loadImage( Context context ) throws IOException
    {
        Bitmap tempBitmap;

        // The result is null only when there is no usable preview and decodeImage also yields
        // null.
        tempBitmap = loadBitmap( context );

        if ( tempBitmap == null )
        {
            throw new IOException( "Failed to open image" );
        }

        // storeOriginal copies the bitmap again, but it does not rewrite the preview if its file
        // already exists.
        storeOriginal( context, tempBitmap );
        // With applicable operations, the current image is rebuilt from the original copy.
        // Otherwise the loaded bitmap itself becomes current, which setCurrentBitmap accepts
        // because it is a different object from the copy.
        setCurrentBitmap( operationStack.canApply() ? operationStack.apply( context, originalBitmap ) : tempBitmap );
    }
    /**
     * A no-op hook that subclasses can fill in before a save.
     */
    public void onPrepareSave( Context context, Bundle params )
    {
        return;
    }

    private Bitmap createMutableBitmap( Context context, int width, int height ) throws ImageException
    {
        // If the render comes back immutable, a mutable copy replaces it and the immutable one is
        // recycled, so only one full-size bitmap stays in memory.
        Bitmap result = renderAtSize( context, width, height );

        // Copy the immutable bitmap.
        if ( !result.isMutable() )
        {
            Bitmap tempBitmap = result.copy( result.getConfig(), true );
            result.recycle();
            result = tempBitmap;

            Logger.info( "Copy the immutable image to a mutable one." );
        }

        return result;
    }

    public void saveImage( Context context, Bundle localBundle, Bundle resultBundle, SaveConnection.SaveListener listener ) throws IOException
    {
        Bitmap bitmap = null;

        int width;
        int height;
        ImageSizes.ImageSize size = localBundle.getParcelable( "com.calridor.extra.save.size" );
        // The scaled dimensions are used only when both are positive; for example, a scaled size
        // of 800x0 falls back to width and height.
        if ( size.scaledHeight > 0 && size.scaledWidth > 0 )
        {
            width = ( int ) size.scaledWidth;
            height = ( int ) size.scaledHeight;
        }
        else
        {
            width = size.width;
            height = size.height;
        }
        bitmap = createMutableBitmap( context, width, height );

        // Falls back to the operations of this document when no effects are given.
        Parcelable[] effectArray = localBundle.getParcelableArray( "com.calridor.extra.effects" );

        if ( effectArray == null )
        {
            // getOperations returns ResizeStep objects, which fit a Parcelable array, so the
            // document's own stack is used when the bundle carries no effects.
            effectArray = getOperations();
        }

        if ( effectArray != null )
        {
            bitmap = applyOperations( context, bitmap, effectArray, listener );
        }
        // Rescale when neither dimension matches the requested size.
        if ( bitmap.getWidth() != width && bitmap.getHeight() != height )
        {
            bitmap = BitmapUtils.scaleBitmap( bitmap, width, height );
        }

        Logger.info( "**********Save image to file**********" );

        String dirPath = localBundle.getString( "com.calridor.extra.save.dir" );
        String originalName = localBundle.getString( "com.calridor.extra.save.name" );
        // When true, the bitmap is written under the given file name in dirPath and only its path
        // is returned. When false, writeImage uses the document's format and the size's mode and
        // quality, and also returns the media URI.
        boolean storeToCache = localBundle.getBoolean( "com.calridor.extra.save.as.stream", false );

        try
        {
            if ( storeToCache )
            {
                final String nameWithExt = localBundle.getString( "com.calridor.extra.save.stream.filename" );
                final File cacheFile = BitmapUtils.saveBitmap( context, bitmap, dirPath, nameWithExt, true );
                resultBundle.putString( "com.calridor.extra.save.saved.path", cacheFile.getAbsolutePath() );
            }
            else
            {
                final SaveResult saveResult = BitmapUtils
                        .writeImage( context, bitmap, getFormat(), dirPath, originalName, size.mode, size.quality, true );
                resultBundle.putString( "com.calridor.extra.save.saved.path", saveResult.getFile().getAbsolutePath() );
                resultBundle.putString( "com.calridor.extra.save.mediauri", saveResult.getMediaUri().toString() );
            }
        }
        finally
        {
            // Free the memory of the saved bitmap.
            bitmap.recycle();
        }

        // Reports the dimensions of the bitmap that was actually written, which can differ from
        // the request when the rescale was skipped.
        resultBundle.putIntArray( "com.calridor.extra.saved.image.size", new int[]{
                bitmap.getWidth(), bitmap.getHeight()} );
    }

    private Bitmap applyOperations( Context context, Bitmap sourceBitmap, Parcelable[] operations, SaveConnection.SaveListener listener )
            throws IOException
    {
        // An empty array returns the input untouched and makes no progress calls.
        if ( operations.length < 1 )
        {
            return sourceBitmap;
        }

        Logger.info( "**********Apply operations**********" );

        int counter = 0;
        for ( Parcelable p : operations )
        {
            // Null entries are skipped without advancing the counter.
            if ( p == null )
            {
                continue;
            }

            // Progress divides by length + 1; for example, with 3 operations the calls report
            // (1*100)/4 = 25, then 50 and 75, never 100.
            if ( listener != null )
            {
                // Every operation has the same weight; the divisor leaves one extra step.
                listener.onProgress( ( int ) ( ( ( ++counter ) * 100 ) / ( operations.length + 1.0f ) ) );
            }

            // Every non-null entry must be a ResizeStep; any other Parcelable throws
            // ClassCastException here.
            ResizeStep effector = ( ResizeStep ) p;
            long startTime = System.currentTimeMillis();

            Bitmap bitmap = effector.apply( context, sourceBitmap );
            // A step that returns a new bitmap frees the previous one. A step that returns the
            // same object recycles nothing.
            if ( bitmap != sourceBitmap )
            {
                sourceBitmap.recycle();
                sourceBitmap = bitmap;
            }

            final long costTime = System.currentTimeMillis() - startTime;
            Logger.info( "Save " + effector.toString() + " takes " + costTime );

            // Asks for memory to be reclaimed between steps, since each step can briefly hold two
            // large bitmaps.
            System.gc();
        }

        // Reached when a step returned null, so the caller gets an IOException instead of a null
        // bitmap.
        if ( sourceBitmap == null )
        {
            throw new IOException( "Failed to apply operations." );
        }

        return sourceBitmap;
    }
    public Bitmap getCurrentBitmap()
    {
        return currentBitmap;
    }

    @Override
    public void writeToParcel( Parcel out, int flags )
    {
        // Must mirror the field order of the parcel constructor.
        super.writeToParcel( out, flags );

        out.writeString( originalPath );
        out.writeInt( originalWidth );
        out.writeInt( originalHeight );

        out.writeParcelable( operationStack, flags );
    }

    public Bitmap renderCurrent( Context context )
    {
        return getOperationStack().render( context, getCurrentBitmap() );
    }
    public Bitmap renderOriginal( Context context )
    {
        return getOperationStack().renderOriginal( context, getOriginalBitmap() );
    }
    public boolean hasOperations()
    {
        return operationStack.hasOperations();
    }
    public String getDefaultName( Context context )
    {
        return getSaveName( context, null );
    }
    public String getSaveName( Context context, String format )
    {
        // A null or empty format falls back to the cached app name; any other value is returned
        // unchanged.
        if ( format == null || format.length() <= 0 )
        {
            format = getAppName( context );
        }

        return format;
    }

    private synchronized String getAppName( Context context )
    {
        if ( cachedAppName == null )
        {
            // Looked up once per document, and an empty or null name is replaced by a fixed
            // default.
            String name = getSource().getName( context );
            if ( name == null || name.length() == 0 )
            {
                name = "photoapp";
            }
            cachedAppName = name;
        }
        return cachedAppName;
    }
    public OperationStack getOperationStack()
    {
        return operationStack;
    }

    public ResizeStep[] getOperations()
    {
        return operationStack.getOperations();
    }
    public Bitmap getOriginalBitmap()
    {
        return originalBitmap;
    }
    public boolean canUndo()
    {
        return getOperationStack().canUndo();
    }
    public void releaseResources()
    {
        // Releases only what the operation stack holds; the bitmaps kept in this document are not
        // recycled here.
        getOperationStack().release();
    }
    public boolean canRedo()
    {
        return getOperationStack().canRedo();
    }
    public void clearOperations()
    {
        operationStack.clear();
    }

    public boolean setCurrentBitmap( Bitmap bitmap )
    {
        if ( currentBitmap != bitmap )
        {
            // The original copy must never become the current image, because loadImage re-runs
            // operations from it.
            if ( originalBitmap == bitmap )
            {
                throw new IllegalArgumentException( "Should not set the original image as the current image." );
            }
            currentBitmap = bitmap;
            return true;
        }
        return false;
    }

    public boolean hasActiveOperation()
    {
        ResizeStep[] operations = operationStack.getOperations();
        // Returns true at the first active step; an empty stack gives false.
        for ( ResizeStep step : operations )
        {
            if ( step.isActive() )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds documents through the parcel constructor.
     */
    public static final Parcelable.Creator<ImageDocument> CREATOR = new Parcelable.Creator<ImageDocument>()
    {
        @Override
        public ImageDocument createFromParcel( Parcel in )
        {
            return new ImageDocument( in );
        }

        @Override
        public ImageDocument[] newArray( int size )
        {
            return new ImageDocument[size];
        }
    };

    public Bitmap getEditedBitmap()
    {
        return editedBitmap;
    }

    public void setEditedBitmap( Bitmap bitmap )
    {
        // Ignores the original bitmap and the bitmap already stored; null is accepted and clears
        // the edited image.
        if ( ( originalBitmap != bitmap ) && ( editedBitmap != bitmap ) )
        {
            editedBitmap = bitmap;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

}
