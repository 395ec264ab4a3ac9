package c.f.billing.result.handler;

import android.content.Intent;

public class ResultDispatcher
{
    private static ResultHandler handler;

    /**
     * Returns true when a handler is present, ignoring the handler's own return value.
     */
    public static boolean dispatchResult(final int requestCode, final int resultCode, final Intent data)
    {
        boolean result = false;
        if(handler != null)
        {
            handler.handleResult(requestCode, resultCode, data);
            result = true;
        }

        return result;
    }
}
