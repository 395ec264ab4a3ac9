/*
 * Subclasses ProgressDialog to add a static show that builds, configures and displays the dialog
 * in one call and returns it as a WaitDialog.
 */
package com.calridor.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A progress dialog shown while the user waits for work to finish.
 */
public class WaitDialog extends ProgressDialog
{
    public WaitDialog( Context context )
    {
        super( context );
    }

    public static WaitDialog show( Context context, CharSequence title, CharSequence message, boolean indeterminate,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener )
    {
        WaitDialog dialog = new WaitDialog( context );
        dialog.setTitle( title );
        dialog.setMessage( message );
        dialog.setIndeterminate( indeterminate );
        dialog.setCancelable( cancelable );
        // The cancel listener is set before show, so a cancel from the first moment reaches it;
        // passing null leaves cancels unreported.
        dialog.setOnCancelListener( cancelListener );
        dialog.show();
        return dialog;
    }
}
