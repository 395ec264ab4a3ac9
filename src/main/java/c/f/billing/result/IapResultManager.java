/*
 * Holds one shared ResultHandler and forwards activity results to it; handleResult returns true
 * whenever a handler is set, whatever the handler returns, and false otherwise.
 */
package c.f.billing.result;

import android.content.Intent;

import c.f.billing.result.handler.ResultHandler;

public class IapResultManager
{
    static IapResultManager instance;
    public ResultHandler handler;

    public static IapResultManager getInstance()
    {
        if(instance == null)
        {
            instance = new IapResultManager();
        }
        return instance;
    }

    public boolean handleResult(final int requestCode, final int resultCode, final Intent data)
    {
        boolean result = false;
        if(handler != null)
        {
            // Any exception the handler throws propagates to the caller.
            handler.handleResult(requestCode, resultCode, data);
            result = true;
        }
        return result;
    }
}
