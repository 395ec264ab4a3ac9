/*
 * setup must run first: it keeps the application context, loads the pack visit times, reads the
 * kept packs.json into one PackList per kind and passes the lists to PackManager for defaults.
 * With checkUpdates, a pool thread downloads the server's list to a side file, parses it, moves it
 * over the kept file and reloads. packLists is replaced whole each time, never edited. download
 * finds a pack by id across all the lists and installs it, and pickBest chooses among share data.
 */
package com.calridor.framework;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.core.share.payload.ShareData;

import com.calridor.utilities.AssetPath;
import com.calridor.utilities.Logger;
import com.calridor.utilities.StorageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import packs.Pack;
import packs.PackKinds;
import packs.PackList;

/**
 * The packs of the five kinds, one PackList each in kind order. They come from the pack list
 * packs.json at the data address, kept in the pack root: setup reads the kept list and, when asked
 * to check updates, fetches the server's list in the background and reads it again.
 */
public class StickerRegistry
{
    /**
     * Taken by whatever renders with pack items, so that packs are not changed meanwhile.
     */
    private static final Object lock = new Object();
    /**
     * Created lazily, inside the synchronized getInstance.
     */
    private static StickerRegistry instance;

    private Context context;
    /**
     * volatile, so other threads see the list that the update thread stores. A reload swaps in a
     * new list, so a reader should keep the reference it got.
     */
    private volatile List< PackList > packLists = new ArrayList< PackList >();

    public static Object getLock()
    {
        return lock;
    }

    public static synchronized StickerRegistry getInstance()
    {
        if ( instance == null )
        {
            instance = new StickerRegistry();
        }
        return instance;
    }

    public Context getContext()
    {
        return context;
    }

    public List< PackList > getPackLists()
    {
        return packLists;
    }

    /**
     * The tutorial flag has no bearing on the packs.
     */
    public void setup( Context context, boolean showTutorial, boolean checkUpdates )
    {
        // The application context is kept rather than the caller's, so the registry does not keep
        // an activity alive.
        this.context = context.getApplicationContext();
        Pack.loadVisitTimes( context );
        load();
        if ( checkUpdates )
        {
            // The update runs on the shared AsyncTask pool, off the calling thread, so setup
            // returns at once.
            AsyncTask.THREAD_POOL_EXECUTOR.execute( new Runnable()
            {
                @Override
                public void run()
                {
                    update();
                }
            } );
        }
    }

    /**
     * Downloads the items of the pack with that id and marks it ready; throws when the pack is
     * unknown or some of its files did not arrive.
     */
    public void download( String packId, Pack.DownloadCallback callback ) throws IOException
    {
        for ( PackList list : packLists )
        {
            // The first pack with the id, searching the kinds in order, is the one installed.
            Pack pack = list.findById( packId );
            if ( pack != null )
            {
                // ready stays false if downloadItems throws, so finishInstall records a failed
                // install while the exception still propagates.
                boolean ready = false;
                try
                {
                    pack.downloadItems( context, callback );
                    ready = pack.isReady();
                }
                finally
                {
                    pack.finishInstall( ready );
                }
                if ( !ready )
                {
                    // A download that returned but left files missing is reported as an error,
                    // after finishInstall has run.
                    throw new IOException( "Pack " + packId + " is incomplete" );
                }
                return;
            }
        }
        throw new IOException( "No pack " + packId );
    }

    /**
     * The first share data that has a text or a tag, else the first.
     */
    public ShareData pickBest( List< ShareData > dataList )
    {
        for ( ShareData data : dataList )
        {
            // For example, entries with neither text nor tag followed by one with a tag return the
            // one with the tag.
            if ( !TextUtils.isEmpty( data.getText() ) || !TextUtils.isEmpty( data.getTag() ) )
            {
                return data;
            }
        }
        // When no entry qualifies, the first is used, so dataList must not be empty.
        return dataList.get( 0 );
    }

    private static File getListFile()
    {
        return new File( StorageUtils.getPackRoot(), "packs.json" );
    }

    /**
     * A failed download, or a list that can not be read, leaves the kept list as it was.
     */
    private void update()
    {
        File file = getListFile();
        // The download goes to a side file, so a partial or bad list never replaces the kept one.
        File download = new File( file.getPath() + ".new" );
        try
        {
            String url = new AssetPath( ServerClient.getDefaultDataUrl(), "packs.json" ).getPath();
            if ( ServerClient.downloadToFile( context, url, download ) )
            {
                // The parse result is discarded; parsing here only proves the file is readable
                // before the rename.
                read( download );
                download.renameTo( file );
            }
        }
        catch ( Exception e )
        {
            Logger.error( "Pack list update failed: " + e );
        }
        // Runs whether or not the update worked, so the lists and PackManager's defaults are
        // rebuilt from whichever file is now kept.
        load();
    }

    private void load()
    {
        List< PackList > lists;
        try
        {
            lists = read( getListFile() );
        }
        catch ( IOException | JSONException e )
        {
            Logger.error( "Pack list unreadable: " + e );
            // An unreadable list leaves one empty list per kind, so callers can still index the
            // lists by kind.
            lists = emptyLists();
        }
        packLists = lists;
        // PackManager gets the same lists that were just stored.
        PackManager.getInstance().initPackDefaults( context, lists );
    }

    /**
     * The pack list of the file, none when there is no file.
     */
    private static List< PackList > read( File file ) throws IOException, JSONException
    {
        List< PackList > lists = emptyLists();
        // A missing file parses as an empty array, so a first run gets empty lists rather than an
        // error.
        JSONArray array = new JSONArray( file.exists() ? StorageUtils.readFile( file ) : "[]" );
        for ( int i = 0; i < array.length(); i++ )
        {
            JSONObject entry = array.getJSONObject( i );
            JSONArray items = entry.getJSONArray( "items" );
            String[] itemNames = new String[ items.length() ];
            for ( int j = 0; j < itemNames.length; j++ )
            {
                itemNames[ j ] = items.getString( j );
            }
            int kind = entry.getInt( "kind" );
            // prefix may be absent; every other field must be present, or a getter throws
            // JSONException and the whole list is rejected.
            Pack pack = new Pack( kind, entry.getInt( "order" ), entry.getString( "resource" ), entry.getString( "id" ),
                    entry.getLong( "updated" ), entry.getLong( "released" ), entry.getString( "title" ), itemNames,
                    entry.getInt( "origin" ), entry.optString( "prefix" ), entry.getBoolean( "owned" ) );
            if ( pack.isReady() )
            {
                // A pack whose files are already present starts in the ready state.
                pack.setStateReady();
            }
            // kind picks the list, so it must be below PackKinds.NAMES.length.
            lists.get( kind ).add( pack );
        }
        return lists;
    }

    private static List< PackList > emptyLists()
    {
        List< PackList > lists = new ArrayList< PackList >();
        // One list per kind name, so list i holds the packs of kind i.
        for ( int i = 0; i < PackKinds.NAMES.length; i++ )
        {
            lists.add( new PackList( new ArrayList< Pack >() ) );
        }
        return lists;
    }
}
