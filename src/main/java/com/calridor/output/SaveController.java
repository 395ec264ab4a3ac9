/*
 * Saves an edited image at a chosen output size, either by writing a bitmap directly or by binding
 * a save service that renders the document. A prepareSave call first builds the candidate sizes
 * from the image and its resize operations. It then resolves a size through the selected option,
 * the size dialog or a custom-size activity, and every route ends in saveWithSize. The service
 * route reports through onProgress and onResult, and the direct route writes in saveBitmap. The
 * fields size, saved, savedPath and mediaUri carry the current save between these steps and
 * through saveState and restoreState.
 */
package com.calridor.output;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import app.core.Dimens;
import app.core.Drawables;
import app.core.Layouts;
import app.core.ResourceIds;
import app.core.Styles;
import app.core.ViewIds;
import core.base.operations.ResizeStep;
import app.core.error.ExceptionFormatter;
import app.core.share.payload.ShareData;

import com.calridor.framework.ImageDocument;
import com.calridor.utilities.BitmapUtils;
import com.calridor.utilities.IntentBundles;
import com.calridor.utilities.Logger;
import com.calridor.utilities.StorageUtils;
import com.calridor.utilities.MessageUtils;
import com.calridor.utilities.SaveResult;
import com.calridor.utilities.SizePrefs;
import com.calridor.widget.SaveSizeDialog;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the save connection's listener, so onProgress and onResult arrive here for each save
 * started by startSaveService.
 */
public class SaveController implements SaveConnection.SaveListener
{
    private SaveHost host;
    /**
     * Stays -1 until a prepare call sets it; the value 2 sends saveWithSize to the direct-write
     * path and saveBitmap to the temp directory.
     */
    private int saveType = -1;
    private ImageDocument image;
    private Uri sourceUri;
    /**
     * True after a successful write or service result; with savedPath and size it lets
     * isAlreadySaved skip a repeat save of the same size.
     */
    private boolean saved;
    private String savedPath;
    private String mediaUri;

    /**
     * Candidate sizes from setSource, each with scaledWidth and scaledHeight set by the document's
     * operations; the code reads the first entry as the lower bound and the last as the largest.
     */
    private List< ImageSizes.ImageSize> sizes;
    private float aspectRatio;
    /**
     * Forces the service route in saveWithSize even when the current bitmap already fits the size.
     */
    private boolean forceRender = false;
    /**
     * Crops the output to a square on the direct route and shrinks the saveType 2 preview size to
     * the shorter side.
     */
    private boolean square = false;
    /**
     * Prefers getEditedBitmap on the direct route, falling back to the current bitmap when it
     * returns null.
     */
    private boolean useOriginal = false;

    /**
     * Held only once prepareDialog sees dialog 2, so setProgressMessage and dismissProgress act on
     * the shown instance.
     */
    private ProgressDialog progressDialog;
    /**
     * Title and message stored by showDialogWith and applied by prepareDialog to dialogs 1 and 2.
     */
    private Bundle progressArgs;

    /**
     * One-shot flag set by prepareSaveLimited; startCustomSave resets it after a capped save.
     */
    private boolean limitSize = false;

    /**
     * Size of the save in progress or last finished; beginSave, saveWithSize and onResult replace
     * it, and saveBitmap and notifyHostSaved read it, so it must be set before either runs.
     */
    private ImageSizes.ImageSize size;

    private SaveConnection launcher;

    /**
     * 3 marks the custom option, so a cancelled custom activity does not reopen the size dialog;
     * the saveType 2 path sets it to 5.
     */
    private int selectedOption = -1;

    /**
     * Sent to the service only when non-empty, and cleared after each finished save.
     */
    private ResizeStep[] effects;

    /**
     * Read once from the host; the default target for the service and for direct writes.
     */
    private final String outputDir;

    public SaveController( SaveHost aHost )
    {
        // Must come before the next line, which asks this host for the save directory.
        setHost( aHost );

        outputDir = host.getSaveDir();
    }

    private void clearEffects()
    {
        effects = null;
    }

    /**
     * With limitSize set, saves at once at the largest size capped so its longer side is at most
     * 3096; otherwise opens the custom-size activity. Example: 4000x3000 gives ratio 0.75, not
     * above 1, so the output becomes 3096x2322.
     */
    private void startCustomSave()
    {
        if ( limitSize )
        {
            ImageSizes.ImageSize imageSize = sizes.get( sizes.size() - 1 );
            int width = imageSize.width;
            int height = imageSize.height;
            int maxDim = Math.max( width, height );

            int outWidth = width;
            int outHeight = height;

            if ( maxDim > 3096 )
            {
                float dimRatio = ( float ) height / width;
                if ( dimRatio > 1.0f )
                {
                    outWidth = ( int ) ( 3096.0f / dimRatio );
                    outHeight = 3096;
                }
                else
                {
                    outHeight = ( int ) ( dimRatio * 3096.0f );
                    outWidth = 3096;
                }
            }

            // Keeps the full width and height, but writes the capped output size into the scaled
            // fields, with format 0 and quality 88.
            ImageSizes.ImageSize customSize = new ImageSizes.ImageSize( 0, "custom", width, height, 0, 88 );

            customSize.scaledWidth = outWidth;
            customSize.scaledHeight = outHeight;

            saveWithSize( host.getContext(), customSize );

            // Reset so the next custom save opens the activity again.
            limitSize = false;
        }
        else
        {
            // let the user pick a custom size
            final Context context = host.getContext();
            // The context must be an Activity for the cast below, and the result returns to
            // onCustomSizeResult under request code 17.
            final Intent intent = new Intent( context, CustomSaveActivity.class );
            intent.putExtra( "com.calridor.extra.save.aspect.ratio", aspectRatio );
            ImageSizes.ImageSize max = sizes.get( sizes.size() - 1 );
            intent.putExtra( "com.calridor.extra.save.width.max", max.width );
            intent.putExtra( "com.calridor.extra.save.height.max", max.height );

            intent.putExtra( "com.calridor.extra.save.output.width.max", max.scaledWidth );
            intent.putExtra( "com.calridor.extra.save.output.height.max", max.scaledHeight );

            // The last entry gives the raw and scaled maxima, the first entry only the scaled
            // minima.
            ImageSizes.ImageSize min = sizes.get( 0 );
            intent.putExtra( "com.calridor.extra.save.output.width.min", min.scaledWidth );
            intent.putExtra( "com.calridor.extra.save.output.height.min", min.scaledHeight );

            ( ( Activity  ) context ).startActivityForResult( intent, 17 );
        }
    }

    /**
     * Clears the reference even when the dialog was not showing, so later progress messages are
     * dropped.
     */
    private void dismissProgress()
    {
        if ( progressDialog != null && progressDialog.isShowing() )
        {
            progressDialog.dismiss();
        }

        progressDialog = null;
    }

    /**
     * With pending operations the message starts at 0 percent, which onProgress then updates;
     * otherwise it ends in spaces with no percentage.
     */
    private String buildProgressMessage()
    {
        if ( image != null && image.getOperations().length > 0 )
        {
            return host.getContext().getString( ResourceIds.save_message ) + "0" + "%";
        }
        return host.getContext().getString( ResourceIds.save_message ) + "   ";
    }

    public void setSquare( boolean square )
    {
        this.square = square;
    }

    public String getSavedPath()
    {
        return savedPath;
    }

    /**
     * Packs the document, its prepare-save extras, the size, the input-derived directory and name,
     * and any effects into one bundle, then binds a new connection with this controller as
     * listener.
     */
    private void startSaveService( final Context context, ImageSizes.ImageSize size )
    {
        Bundle initialData = new Bundle();

        initialData.putParcelable( "com.calridor.extra.image", image );
        // Runs after the image is in the bundle, so the document can add its own extras before the
        // size goes in.
        image.onPrepareSave( context, initialData );
        initialData.putParcelable( "com.calridor.extra.save.size", size );

        String saveDir = null;  // This is the input dir
        String saveName = null; // This is the input file name

        // Only file URIs give an input directory; content URIs and a null source fall back to
        // outputDir.
        if ( sourceUri != null && sourceUri.getScheme() != null && sourceUri.getScheme().equals( "file" ) )
        {
            // if not have path, skip
            String path = sourceUri.getPath();
            // The path is split by MessageUtils into directory and file name; an empty path leaves
            // both null.
            if ( path != null && path.length() > 0 )
            {
                saveDir = MessageUtils.getDirectory( path );
                saveName = MessageUtils.getFileName( path );
            }
        }
        if ( saveDir == null || saveDir.length() < 1 )
        {
            saveDir = outputDir;
        }

        // The input name may still be null here; getSaveName builds the output name from it either
        // way.
        saveName = image.getSaveName( host.getContext(), saveName );    // get the output file name

        initialData.putString( "com.calridor.extra.save.dir", saveDir );
        initialData.putString( "com.calridor.extra.save.name", saveName );

        if ( effects != null && effects.length > 0 )
        {
            initialData.putParcelableArray( "com.calridor.extra.effects", effects );
        }

        Intent intent = new Intent( context, SaveService.class );
        // The whole bundle travels under one extra key of the service intent.
        IntentBundles.put( intent, initialData, "com.calridor.extra.save.data" );

        // A fresh connection for each save; onResult clears it when a result arrives.
        launcher = new SaveConnection( host.getContext(), this );
        launcher.bind( intent );
    }


    public void setUseOriginal( boolean useOriginal )
    {
        this.useOriginal = useOriginal;
    }

    /**
     * Parses the string recorded by the last successful save or by restoreState.
     */
    public Uri getMediaUri()
    {
        return Uri.parse( mediaUri );
    }

    /**
     * Maps a size radio button id to its size-name resource; any other id gives 0.
     */
    private int toSizeNameRes( int resId )
    {
        return resId == ViewIds.small ? ResourceIds.small :
               resId == ViewIds.medium ? ResourceIds.medium : 
                   resId == ViewIds.max ? ResourceIds.max : 0;
    }

    public void setForceRender( boolean forceRender )
    {
        this.forceRender = forceRender;
    }

    protected ImageDocument getImage()
    {
        return image;
    }

    public void setHost( SaveHost host )
    {
        this.host = host;
    }

    /**
     * size is written only when set, so restoreState reads null for it otherwise.
     */
    public void saveState( Bundle outState )
    {
        outState.putInt( "com.calridor.extra.save.type", saveType );
        outState.putBoolean( "com.calridor.extra.save.saved", saved );
        outState.putString( "com.calridor.extra.save.saved.path", savedPath );
        outState.putString( "com.calridor.extra.save.mediauri", mediaUri );

        if ( size != null )
        {
            outState.putParcelable( "com.calridor.extra.save.size", size );
        }
    }

    public SaveHost getHost()
    {
        return host;
    }

    public void restoreState( Bundle savedInstanceState )
    {
        // A missing save type restores as 0, not the constructor's -1.
        saveType = savedInstanceState.getInt( "com.calridor.extra.save.type", 0 );
        saved = savedInstanceState.getBoolean( "com.calridor.extra.save.saved" );
        savedPath = savedInstanceState.getString( "com.calridor.extra.save.saved.path" );
        mediaUri = savedInstanceState.getString( "com.calridor.extra.save.mediauri" );
        size = savedInstanceState.getParcelable( "com.calridor.extra.save.size" );
    }

    /**
     * Stops with an error dialog when storage is unavailable, otherwise shows progress and starts
     * the service 50 ms later.
     */
    protected void beginSave( final Context context, ImageSizes.ImageSize size )
    {
        this.size = size;

        if ( !StorageUtils.isSdCardAvailable() )
        {
            showError( context.getString( ResourceIds.sdcard_not_available ) );
            return;
        }

        showProgress( context );

        //Service should be started only after the ProgressDialog is shown.
        new Handler().postDelayed( new Runnable()
            {
                public void run()
                {
                    // Reads the size field when the delayed task runs, not the argument; the
                    // no-argument Handler posts to the calling thread's Looper, so beginSave needs
                    // a thread that has one.
                    startSaveService( context, SaveController.this.size );
                }
            }, 50 );
    }

    /**
     * Option 3 starts a custom save, 0 to 2 index into sizes clamped to the last entry, and
     * anything above 3 opens size dialog 5. Example: with two sizes, option 2 clamps to index 1.
     */
    private void handleOption( Context context, int which )
    {
        // custom
        if ( which == 3 )
        {
            startCustomSave();
        }
        // See if the selected option is valid for this image
        else
        if ( which < 3 )
        {
            // if too big, use max save
            if ( which >= sizes.size() - 1 )
            {
                which = sizes.size() - 1;
            }
            saveWithSize( context, sizes.get( which ) );
        }
        // dialog for more sizes
        else
        {
            host.showDialog( 5 );
        }
    }

    /**
     * Copies the two dimensions and lets each step rewrite the copy in place, in array order, so
     * the input array is left unchanged.
     */
    private int[] applyEffects( int[] size, ResizeStep[] effects )
    {
        int[] realSize = new int[ 2 ];
        realSize[ 0 ] = size[ 0 ];
        realSize[ 1 ] = size[ 1 ];

        for ( ResizeStep resizeStep : effects )
        {
            resizeStep.apply( realSize );
        }

        return realSize;
    }

    /**
     * Checks whether the current bitmap fits the given image size.
     */
    private boolean matchesImageSize( ImageSizes.ImageSize imageSize )
    {
        // Compares against the current bitmap's dimensions, not the document size from getSize.
        Bitmap bitmap = image.getCurrentBitmap();

        return imageSize.fitsWithin( bitmap.getWidth(), bitmap.getHeight() );
    }

    /**
     * Leaves width and height as computed and stores the transformed dimensions only in each
     * entry's scaledWidth and scaledHeight.
     */
    private void applyEffectsToSizes( List<ImageSizes.ImageSize> sizes, ResizeStep[] effects )
    {
        for ( int i = 0; i < sizes.size(); ++i )
        {
            ImageSizes.ImageSize imageSize = sizes.get( i );
            int[] realSize = applyEffects( new int[] { imageSize.width, imageSize.height }, effects );
            imageSize.scaledWidth = realSize[ 0 ];
            imageSize.scaledHeight = realSize[ 1 ];
        }
    }

    private void showError( String error )
    {
        // Error dialog 1 gets no title and this text as its message.
        showDialogWith( 1, null, error );
    }

    /**
     * Saves the image at the given size through the save service.
     */
    protected void saveAtSize( Context context, ImageSizes.ImageSize size )
    {
        beginSave( context, size );
    }

    /**
     * Maps a size radio button id to the option index used by handleOption and stored as the
     * default size: 0 to 3, with 4 for any other id.
     */
    private int sizeIndex( int resId )
    {
        return resId == ViewIds.small ? 0 :
               resId == ViewIds.medium ? 1 :
                   resId == ViewIds.max ? 2 :
                       resId == ViewIds.custom ? 3 : 4;
    }

    private void setSource( Context context, ImageDocument image, Uri sourceUri )
    {
        // Sizes come from the pixel count and the width/height ratio, e.g. 4000x3000 gives
        // 12000000 pixels and ratio 1.333; the operations both shape the list and set each entry's
        // scaled size.
        int[] size = image.getSize();

        float aspectRatio = ( float ) size[ 0 ] / size[ 1 ];

        this.sizes = ImageSizes.computeSizes( context, size[ 0 ] * size[ 1 ], aspectRatio, image.getOperations() );
        applyEffectsToSizes( this.sizes, image.getOperations() );
        this.aspectRatio = aspectRatio;

        this.image = image;
        this.sourceUri = sourceUri;
    }

    public void prepareSaveLimited( ImageDocument image, int saveType, int selectedOption, boolean limitSize )
    {
        // Set before prepareSave, so a custom option reached there saves capped instead of opening
        // the activity.
        this.limitSize = limitSize;
        prepareSave( image, saveType, selectedOption );
    }

    public void prepareSave( ImageDocument image, int saveType, int selectedOption )
    {
        prepareSave( image, saveType, selectedOption, null );
    }

    public void prepareSave( ImageDocument image, int saveType, int selectedOption, Uri sourceUri )
    {
        // Recomputes sizes, then either saves the current bitmap as a preview size (saveType 2) or
        // resolves the selected option.
        final Context context = host.getContext();

        this.saveType = saveType;
        // Re-compute size options as we might need to show them to the user
        setSource( context, image, sourceUri );

        // A document that can redo drops the saved flag, so the next save is not skipped as a
        // repeat.
        if ( image.canRedo() )
        {
            saved = false;
        }

        this.selectedOption = selectedOption;
        if ( this.saveType == 2 )
        {
            Bitmap bitmap = image.getCurrentBitmap();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if ( square )
            {
                width = BitmapUtils.minSide( bitmap );
                height = width;
            }
            // Raw size equals the bitmap, or its shorter side on both axes when square.
            ImageSizes.ImageSize imageSize = new ImageSizes.ImageSize( 10, "preview", width, height );
            this.selectedOption = 5;

            saveWithSize( context, imageSize );
        }
        else
        {
            handleOption( context, this.selectedOption );
        }
    }

    public void prepareSaveWithSize( ImageDocument image, int saveType, ImageSizes.ImageSize imageSize )
    {
        final Context context = host.getContext();

        this.saveType = saveType;
        setSource( context, image, null );

        // Uses the requested size unless its raw pixel count exceeds the largest candidate; e.g.
        // 5000x4000 (20000000) against 4000x3000 (12000000) saves at the largest.
        ImageSizes.ImageSize maxSize = sizes.get( sizes.size() - 1 );
        ImageSizes.ImageSize saveSize = imageSize.width * imageSize.height <= maxSize.width * maxSize.height ? imageSize : maxSize;

        saveWithSize( context, saveSize );
    }

    /**
     * Builds dialogs by id for the host: 1 error, 2 progress, 5 size choice; any other id returns
     * null. Titles, texts and size buttons are filled later by prepareDialog.
     */
    public Dialog createDialog( final Context context, int id )
    {
        Dialog dialog = null;

        switch ( id )
        {
            // error dialog
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder( context );
                builder.setTitle( ResourceIds.error );
                builder.setMessage( ResourceIds.error_message );
                builder.setPositiveButton( android.R.string.ok, null );
                dialog = builder.create();
                break;

            // progress dialog
            case 2:
                final ProgressDialog progress = new ProgressDialog( context );
                progress.setMessage( buildProgressMessage() );
                // Back presses cannot cancel it; dismissProgress closes it.
                progress.setCancelable( false );
                dialog = progress;
                break;

            // size selection dialog
            case 5:

                SaveSizeDialog d = new SaveSizeDialog( context, Styles.custom_dialog, Layouts.save_size_options );
                dialog = d;

                int width = ( int ) context.getResources().getDimension( Dimens.save_size_dialog_width );
                d.setWidth( width );

                // Found once here; the listeners below read the checked button and the default box
                // when OK is pressed.
                final RadioGroup group = ( RadioGroup ) d.getView().findViewById( ViewIds.save_options );

                final CheckBox defaultCheck = ( CheckBox ) d.getView().findViewById( ViewIds.default_check );
                defaultCheck.setFocusable( true );
                defaultCheck.setBackgroundResource( Drawables.ripple_bg );

                d.setOkListener( new View.OnClickListener()
                {
                    public void onClick( View v )
                    {
                        int which = group.getCheckedRadioButtonId();
                        // Handle the custom save case
                        if ( which == ViewIds.custom )
                        {
                            selectedOption = 3;
                            startCustomSave();
                        }
                        else
                        {
                            // The checked button's tag holds the ImageSize that prepareDialog set
                            // on it.
                            saveWithSize( v.getContext(), ( ImageSizes.ImageSize ) group.findViewById( which ).getTag() );
                        }

                        if ( defaultCheck.isChecked() )
                        {
                            // Stores the option index from sizeIndex, so custom is stored as 3.
                            SizePrefs.setDefaultSize( host.getContext(), sizeIndex( which ) );
                        }

                        // The dialog closes after the save starts in both branches.
                        host.dismissDialog( 5 );
                    }
                } );

                d.setCancelListener( new View.OnClickListener()
                {
                    public void onClick( View v )
                    {
                        host.dismissDialog( 5 );
                    }
                } );

            break;

            default:
                break;
        }

        return dialog;
    }

    /**
     * Returns true for request code 17 whatever the result code, so the caller knows the result
     * was consumed; any other code returns false and changes nothing.
     */
    public boolean onCustomSizeResult( int requestCode, int resultCode, Intent data )
    {
        boolean result = false;

        if ( requestCode == 17 )
        {
            result = true;
            if ( resultCode == Activity.RESULT_OK )
            {
                int width = data.getIntExtra( "com.calridor.extra.save.width", 0 );
                int height = data.getIntExtra( "com.calridor.extra.save.height", 0 );

                float outputWidth = data.getFloatExtra( "com.calridor.extra.save.output.width", 0 );
                float outputHeight = data.getFloatExtra( "com.calridor.extra.save.output.height", 0 );
                // Missing extras default to format -1 and quality 100; width and height default to
                // 0.
                int format = data.getIntExtra( "com.calridor.extra.save.format", -1 );
                int quality = data.getIntExtra( "com.calridor.extra.save.quality", 100 );

                ImageSizes.ImageSize customSize = new ImageSizes.ImageSize( 0, "custom", width, height, format, quality );

                customSize.scaledWidth = outputWidth;
                customSize.scaledHeight = outputHeight;

                saveWithSize( host.getContext(), customSize );
            }
            else
            {
                // go back to the size dialog unless custom save was the chosen option
                if ( selectedOption != 3 )
                {
                    handleCancel( data );
                }
            }
        }

        return result;
    }

    /**
     * Writes one bitmap directly with the current size's mode and quality, scaling it first when
     * it differs from the truncated scaled size, e.g. scaled 1500.6x1000.2 becomes 1500x1000.
     */
    private void saveBitmap( ImageDocument image, Bitmap bitmap, ShareData shareData )
    {
        final Context context = host.getContext();

        if ( !StorageUtils.isSdCardAvailable() )
        {
            showError( context.getString( ResourceIds.sdcard_not_available ) );
            return;
        }

        SaveResult result = null;

        // Cleared first, so a failed write leaves no success flag from an earlier save.
        saved = false;
        int saveWidth = ( int ) size.scaledWidth;
        int saveHeight = ( int ) size.scaledHeight;

        // Check to see if we need to resize/scale the image at the end of the processing
        if ( saveWidth != bitmap.getWidth() || saveHeight != bitmap.getHeight() )
        {
            bitmap = BitmapUtils.scaleBitmap( bitmap, saveWidth, saveHeight );
        }

        String saveDir = outputDir;

        // saveType 2 output goes to the temp directory, and the last writeImage argument is then
        // false.
        if ( saveType == 2 )
        {
            saveDir = StorageUtils.getTempDirectory().getAbsolutePath();
        }

        try
        {
            result = BitmapUtils.writeImage( context, bitmap, image.getFormat(), saveDir, image.getDefaultName( context ), size.mode, size.quality, saveType != 2 );

            saved = true;
            savedPath = result.getFile().getAbsolutePath();
            mediaUri = result.getMediaUri().toString();
        }
        catch ( IOException ioe )
        {
            Logger.error( "Save preview also failed!" );
            // The text built from the exception becomes the dialog message; saved stays false.
            showError( ExceptionFormatter.format( ioe ) );
            return;
        }
        if ( saved )
        {
            // Reports the written bitmap's dimensions, which are the scaled ones when scaling ran.
            notifyHostSaved( context, new int[] { bitmap.getWidth(), bitmap.getHeight() }, shareData );
        }
    }

    @SuppressLint("NewApi")
    public void prepareDialog( int id, Dialog dialog )
    {
        switch ( id )
        {
            case 2:
            case 1:
                if ( id == 2 )
                {
                    // Kept so dismissProgress and setProgressMessage can reach the shown progress
                    // dialog.
                    progressDialog = ( ProgressDialog ) dialog;
                }

                // everybody showing a dialog also wants their titles set :-)
                if ( progressArgs != null )
                {
                    String title = progressArgs.getString( "progress_title" );
                    if ( title != null && title.length() > 0 )
                    {
                        dialog.setTitle( title );
                    }
                    // ProgressDialog is an AlertDialog subclass, so dialogs from both cases of
                    // createDialog take this cast.
                    AlertDialog alertDialog = ( AlertDialog ) dialog;
                    String message = progressArgs.getString( "progress_message" );
                    if ( message != null && message.length() > 0 )
                    {
                        alertDialog.setMessage( message );
                    }
                }

                break;
            case 5:

                // Dismiss immediately if it doesn't have any valid sizes
                dialog.setOnShowListener( new DialogInterface.OnShowListener()
                    {
                        public void onShow( DialogInterface dialog )
                        {
                            // Don't bother showing this dialog if we've got no valid sizes...
                            if ( sizes == null )
                            {
                                dialog.dismiss();
                            }
                        }
                    } );

                // The listener above handles dismissal; the button fill below needs a list.
                if ( sizes == null )
                {
                    break;
                }

                LinearLayout saveLayout = ( LinearLayout ) dialog.findViewById( ViewIds.save_size );
                RadioGroup group = ( RadioGroup ) saveLayout.findViewById( ViewIds.save_options );

                final Context context = host.getContext();

                int checkedId = -1;
                // Only the first three children of the group are filled, one for each named size.
                for ( int i = 0; i <= 2; i++ )
                {
                    Button button = ( Button ) group.getChildAt( i );
                    int buttonId = button.getId();
                    int sizeNameRes = toSizeNameRes( buttonId );

                    ImageSizes.ImageSize match = findSize( sizes, sizeNameRes );

                    if ( match != null )
                    {
                        button.setVisibility( View.VISIBLE );
                        button.setText( context.getString( match.sizeId ) + " (" + Math.round( match.scaledWidth ) + " * " + Math.round( match.scaledHeight ) + ")" );
                        button.setTag(  match  );

                        // Overwritten by each visible button, so the last match is checked; e.g.
                        // with small and medium but no max, medium ends checked.
                        checkedId = buttonId;
                    }
                    else
                    {
                        button.setVisibility( View.GONE );
                    }
                }

                // With no match checkedId stays -1, which clears the group's selection.
                group.check( checkedId );

                break;

            default:
                break;
        }
    }

    /**
     * Linear search returning the first entry with that size-name resource, or null.
     */
    private ImageSizes.ImageSize findSize( List< ImageSizes.ImageSize> sizes, int sizeNameRes )
    {
        Iterator<ImageSizes.ImageSize> itr = sizes.iterator();
        while ( itr.hasNext() )
        {
            ImageSizes.ImageSize next = itr.next();
            if ( next.sizeId == sizeNameRes )
            {
                return next;
            }
        }

        return null;
    }

    /**
     * A recorded path whose file is gone forces a new save; an exception during the check is
     * printed and the decision falls to the saved flag and the size match.
     */
    private boolean isAlreadySaved( ImageSizes.ImageSize size )
    {
        // Check to make sure the file exists, too
        if ( savedPath != null && savedPath.length() != 0 )
        {
            try
            {
                if ( !new File( savedPath ).exists() )
                {
                    return false;
                }
            }
            catch ( Exception exc )
            {
            exc.printStackTrace();
            }
        }
        return saved && size.matches( this.size );
    }

    /**
     * Every size choice ends here. A repeat of the last saved size only notifies the host;
     * otherwise a non-preview save that is forced, or that the current bitmap does not fit, goes
     * through the service, and the rest writes a bitmap directly.
     */
    public void saveWithSize( Context context, ImageSizes.ImageSize size )
    {
        // If we've already got a saved copy sitting around, then just update and move on
        if ( isAlreadySaved( size ) )
        {
            // Reports the truncated scaled size, not the dimensions stored with the earlier save.
            notifySaved( context, new int[] { ( int ) size.scaledWidth, ( int ) size.scaledHeight } );
        }
        // Otherwise, do the save
        else
        {
           if ( saveType != 2 && ( forceRender || !matchesImageSize( size ) ) )
            {
                saveAtSize( context, size );
            }
            else
            {
                // Set here because saveBitmap reads the scale, mode and quality from this field.
                this.size = size;

                Bitmap outputBmp = useOriginal ? image.getEditedBitmap() : null;
                if ( outputBmp == null )
                {
                    outputBmp = image.getCurrentBitmap();
                }

                if ( square )
                {
                    outputBmp = BitmapUtils.cropSquare( outputBmp );
                }

                saveBitmap( image, outputBmp, null );
            }
        }
    }

    private void handleCancel( Intent intent )
    {
        // Reopens size dialog 5 unless the returned intent carries the cancel-save-dialog action;
        // a null intent also reopens it.
        if ( intent == null || ! "com.calridor.express.cancel_save_dialog".equals( intent.getAction() ) )
        {
            host.showDialog( 5 );
        }
    }

    private void showErrorDialog( String title, String message )
    {
        showDialogWith( 1, title, message );
    }

    private void showProgressDialog( Context context, String title, String message )
    {
        showDialogWith( 2, title, message );
    }

    private void showDialogWith( int dialogId, String title, String message )
    {
        // Stored before showDialog so prepareDialog can read them when it prepares that dialog.
        progressArgs = new Bundle();
        progressArgs.putString( "progress_title", title );
        progressArgs.putString( "progress_message", message );

        host.showDialog( dialogId );
    }

    private void notifySaved( Context context, int[] imageSize )
    {
        notifyHostSaved( context, imageSize, null );
    }

    private void notifyHostSaved( Context context, int[] imageSize, ShareData shareData )
    {
        // Only the current size's name and the given dimensions reach the host.
        host.onSaved( size.sizeName, imageSize );
    }

    @Override
    public void onResult( int resultCode, Bundle data )
    {
        final Context context = host.getContext();

        // This connection has delivered its result; a retry makes a new one.
        launcher = null;
        try
        {
            if ( resultCode == 1 )
            {
                saved = true;
                // The path and media URI come from the service's result bundle.
                savedPath = data.getString( "com.calridor.extra.save.saved.path" );
                mediaUri = data.getString( "com.calridor.extra.save.mediauri" );
            }
            else if ( resultCode == 3 )
            {
                // fall back to saving the current bitmap directly
                try
                {
                    saved = false;

                    ImageDocument image = getImage();
                    Bitmap bitmap = image.getCurrentBitmap();

                    // Writes the current bitmap unscaled to outputDir with the size's mode and
                    // quality.
                    SaveResult saveResult = BitmapUtils.writeImage( context, bitmap, image.getFormat(), outputDir, image.getDefaultName( context ), size.mode, size.quality, true );

                    saved = true;
                    savedPath = saveResult.getFile().getAbsolutePath();
                    mediaUri = saveResult.getMediaUri().toString();
                    size = size.clone();
                    // The reported size is renamed preview and takes the bitmap's dimensions.
                    size.sizeName = "preview";
                    size.width = bitmap.getWidth();
                    size.height = bitmap.getHeight();
                }
                catch ( IOException ioe )
                {
                    // Only logged; saved stays false, so the finally block reports a failure.
                    Logger.error( "Save preview also failed!" );
                }
            }
            else if ( resultCode == 4 )
            {
                // retry with a smaller size
                int scaleWidth = ( int ) ( size.width * 0.86 );
                int scaleHeight = ( int ) ( size.height * 0.86 );

                // Example: 4000x3000 becomes 3440x2580, with the casts dropping any fraction.
                Logger.error( "OutOfMemoryError: Retry to save with: " + scaleWidth + " " + scaleHeight );

                // The clone resets the scaled size, which is the one rendered, so it shrinks too.
                float scaledWidth = size.scaledWidth * 0.86f;
                float scaledHeight = size.scaledHeight * 0.86f;
                size = size.clone();
                size.width = scaleWidth;
                size.height = scaleHeight;
                size.scaledWidth = scaledWidth;
                size.scaledHeight = scaledHeight;

                // restart save service
                startSaveService( context, size );
            }
            else
            {
                saved = false;
            }
        }
        finally
        {
            // Code 4 is skipped because the retried save is still running: progress stays open and
            // effects are kept for it.
            if ( resultCode != 4 )
            {
                dismissProgress();

                int[] imageSize = data.getIntArray( "com.calridor.extra.saved.image.size" );
                if ( imageSize == null )
                {
                    // Falls back to the raw size when the service sent no dimensions.
                    imageSize = new int[] { size.width, size.height };
                }

                if ( saved )
                {
                    notifySaved( context, imageSize );
                }
                else
                {
                    // The detail text joins the message and the optional stack trace; when storage
                    // is gone it gains a prefix and the localized message is replaced.
                    String error = data.getString( "save_error_msg" );
                    String stackTrace = data.getString( "save_error_stack_trace" );
                    if ( stackTrace != null )
                    {
                        error += "\n" + stackTrace;
                    }
                    String locError = data.getString( "save_loc_error_msg" );
                    if ( !StorageUtils.isSdCardAvailable() )
                    {
                        error = "SD Card is not available! " + error;
                        locError = context.getString( ResourceIds.sdcard_not_available );
                    }

                    // The host gets the detail text and dimensions, and the user sees the
                    // localized message in error dialog 1.
                    host.showSaveError( error, imageSize[ 0 ], imageSize[ 1 ] );
                    showErrorDialog( context.getString( ResourceIds.save_failed ), locError );
                }

                clearEffects();
            }
        }
    }

    /**
     * Returns early when a progress dialog is already showing, so repeated saves do not stack
     * dialogs.
     */
    protected void showProgress( Context context )
    {
        if ( progressDialog != null && progressDialog.isShowing() )
        {
            return;
        }
        showProgressDialog( context, context.getString( ResourceIds.save_title ), buildProgressMessage() );
    }

    public void setProgressMessage( String message )
    {
        if ( progressDialog != null )
        {
            progressDialog.setMessage( message );
        }
    }

    @Override
    public void onProgress( int progress )
    {
        final Context context = host.getContext();
        // For example, progress 42 shows the save message followed by 42%.
        setProgressMessage( context.getString( ResourceIds.save_message ) + progress + "%" );
    }

    /**
     * Implemented by the screen: it shows and dismisses dialogs by the ids used here (1, 2, 5),
     * supplies the context and save directory, and receives the save outcome.
     */
    public interface SaveHost
    {
        void showDialog( int id );

        void dismissDialog( int id );

        void onSaved( String sizeName, int[] size );

        void showSaveError( String detail, int width, int height );

        String getSaveDir();

        Context getContext();
    }
}
