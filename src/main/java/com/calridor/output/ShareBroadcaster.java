/*
 * Posts an in-process broadcast with action ACTION_SOCIAL_SHARE_COMPLETE carrying the share
 * destination, UI source and success flag, then logs the same three values at debug level.
 */
package com.calridor.output;

import android.content.Context;
import android.content.Intent;

import com.calridor.utilities.Logger;

/**
 * Sends out a local broadcast for all listeners when sharing finishes..
 */
public final class ShareBroadcaster
{
    public static void sendShareComplete( Context context, String destination, String uiSource, boolean shareToHistory )
    {
        // Only receivers registered with LocalBroadcastManager in this process get it; the
        // shareToHistory argument is sent as EXTRA_SUCCESS.
        android.support.v4.content.LocalBroadcastManager manager = android.support.v4.content.LocalBroadcastManager.getInstance( context.getApplicationContext() );
        Intent intent = new Intent( "ACTION_SOCIAL_SHARE_COMPLETE" );
        intent.putExtra( "EXTRA_DESTINATION", destination );
        intent.putExtra( "EXTRA_UISOURCE", uiSource );
        intent.putExtra( "EXTRA_SUCCESS", shareToHistory );
        manager.sendBroadcast( intent );

        StringBuilder sb = new StringBuilder();
        sb.append( destination )
            .append( ", " )
            .append( uiSource )
            .append( ", " )
            .append( shareToHistory );

        Logger.debug( "sendBroadcast", sb.toString() );
    }
}
