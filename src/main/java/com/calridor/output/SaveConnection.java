/*
 * Binds to a save service and relays its replies to a SaveListener. After bind, onServiceConnected
 * sends message 1 whose replyTo is this object's Messenger. Replies reach dispatchResult through
 * ReplyHandler, where status 255 reports progress and anything else ends the save and unbinds. A
 * lost connection is turned into a status-2 result carrying error text.
 */
package com.calridor.output;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import core.framework.ResourceIds;

import com.calridor.utilities.Logger;

public class SaveConnection implements ServiceConnection
{
    public interface SaveListener
    {
        void onProgress(int progress);

        void onResult(int status, Bundle data);
    }

    private class ReplyHandler extends Handler
    {
        private ReplyHandler()
        {
        }

        public void handleMessage(Message msg)
        {
            SaveConnection.this.dispatchResult(msg.what, msg.getData());
        }
    }

    private Context context;
    /**
     * Wraps ReplyHandler; the service replies to this Messenger.
     */
    private final Messenger messenger;
    private SaveListener listener;

    public SaveConnection(Context context, SaveListener listener)
    {
        messenger = new Messenger(new ReplyHandler());
        // The application context is kept so the same context that binds also unbinds.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Does not check listener for null; dispatchResult checks it before calling.
     */
    private void notifyResult(int status, Bundle data)
    {
        listener.onResult(status, data);
    }

    private void dispatchResult(int status, Bundle data)
    {
        // 255 carries progress; any other status is the final result of the save
        if (status == 255)
        {
            int progress = data.getInt("save_progress");
            if (listener != null)
            {
                listener.onProgress(progress);
            }
        }
        else
        {
            // Unbinds before notifying, so a final status ends the connection even with no
            // listener.
            context.unbindService(this);
            if (listener != null)
            {
                notifyResult(status, data);
            }
        }
    }

    public void bind(Intent intent)
    {
        // BIND_AUTO_CREATE creates the service if it is not running.
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    public void onServiceConnected(ComponentName className, IBinder service)
    {
        Logger.log("onServiceConnected");
        Messenger serviceMessenger = new Messenger(service);
        try
        {
            Message msg = Message.obtain(null, 1);
            msg.replyTo = messenger;
            serviceMessenger.send(msg);
        }
        catch (RemoteException e)
        {
        }
    }

    public void onServiceDisconnected(ComponentName className)
    {
        Logger.logError("onServiceDisconnected");
        Bundle b = new Bundle();
        b.putString("save_error_msg", "Save failed for unknown reason. Please try smaller sizes to save.");
        b.putString("save_loc_error_msg", context.getString(ResourceIds.save_error_unknown));
        // Reuses the final-result path, so the service is unbound and the listener gets status 2
        // with both messages.
        dispatchResult(2, b);
    }
}
