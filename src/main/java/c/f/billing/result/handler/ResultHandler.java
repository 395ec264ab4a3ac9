/*
 * Base handler whose handleResult throws NullPointerException for every input.
 */
package c.f.billing.result.handler;

import android.content.Intent;

public class ResultHandler
{
    public boolean handleResult(int requestCode, int resultCode, Intent data)
    {
        throw new NullPointerException();
    }
}
