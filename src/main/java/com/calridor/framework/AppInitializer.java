/*
 * Runs the app's startup sequence once per process and lets a subclass plug in through abstract
 * hooks. The order is fixed: onBeforeInit, then first-run bookkeeping, device and server setup,
 * sticker registry setup with the subclass's tutorial and update flags, setupComponents, the
 * version check, and last onStartupComplete. The version check compares the stored version code
 * with the installed one and calls onVersionChanged before saving the new code.
 */
package com.calridor.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calridor.utilities.CopyrightUtility;
import com.calridor.utilities.DebugLog;
import com.calridor.utilities.DeviceUtils;
import com.calridor.utilities.SizePrefs;

import app.core.error.ExceptionFormatter;

public abstract class AppInitializer
{
    /**
     * Shared by every instance and guarded by initLock, so two concurrent callers cannot both get
     * past the check.
     */
    private static Boolean initialized = false;
    private static Object initLock = new Object();

    private void checkVersionUpgrade( Context context )
    {
        int previousVersion = SizePrefs.getSavedVersionCode( context );

        int versionCode = -1;
        try
        {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo( context.getPackageName(), 0 );
            versionCode = packageInfo.versionCode;
        }
        catch ( PackageManager.NameNotFoundException e )
        {
            DebugLog.error( ExceptionFormatter.format( e ) );
        }

        // If the package lookup failed, versionCode stays -1, so a differing stored value still
        // calls onVersionChanged and then -1 is saved.
        if ( previousVersion != versionCode )
        {
            onVersionChanged( context );
            SizePrefs.saveVersionCode( context, versionCode );
        }
    }

    public final void initialize( Context context )
    {
        synchronized ( initLock )
        {
            if ( initialized )
            {
                return;
            }

            // Set before any work runs, so a later call returns at once even if this one throws
            // partway through.
            initialized = true;
        }

        onBeforeInit( context );

        // Read before it is marked done, so onStartupComplete still receives true on the very
        // first launch.
        boolean firstRun = SizePrefs.isFirstRun( context );
        if ( firstRun )
        {
            SizePrefs.markFirstRunDone( context );
        }

        DeviceUtils.initialize( context );
        // register server address and staging setting
        ServerClient.configure( context, getServerBase() );

        StickerRegistry.getInstance().setup( context, shouldShowTutorial(), shouldCheckUpdates() );
        setupComponents( context );

        // Runs after setupComponents, so components set up there already exist when
        // onVersionChanged is called.
        checkVersionUpgrade( context );

        CopyrightUtility.verify( context );

        onStartupComplete( context, firstRun );
    }

    protected abstract void onBeforeInit( Context context );

    protected abstract void setupComponents( Context context );

    protected abstract void onStartupComplete( Context context, boolean firstRun );

    protected abstract String getServerBase();

    protected abstract boolean shouldShowTutorial();

    protected abstract boolean shouldCheckUpdates();

    protected abstract void onVersionChanged( Context context );
}
