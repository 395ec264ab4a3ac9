package c.f.billing.result.handler;

import android.content.Intent;

import c.f.billing.result.IapResultManager;

public class ResultDispatcher
{
    /**
     * Hands the result to the handler set on IapResultManager. Returns true when a handler is
     * present, ignoring the handler's own return value.
     */
    public static boolean dispatchResult(final int requestCode, final int resultCode, final Intent data)
    {
        return IapResultManager.getInstance().handleResult(requestCode, resultCode, data);
    }
}
