/*
 * Inflates a layout given by the caller as the dialog's content and attaches click listeners to
 * its ok_button and cancel_button views; setWidth sets the window width.
 */
package com.calridor.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import app.core.ViewIds;

/**
 * A dialog showing a layout with an ok_button and a cancel_button.
 */
public class SaveSizeDialog extends Dialog
{
    private final View view;

    public SaveSizeDialog( Context context, int style, int layout )
    {
        super( context, style );
        // With a null parent, the root view's layout width and height are dropped, so the width
        // has to come from setWidth.
        view = getLayoutInflater().inflate( layout, null );
        setContentView( view );
    }

    public void setWidth( int width )
    {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // A value in pixels, or a LayoutParams constant such as MATCH_PARENT.
        params.width = width;
        getWindow().setAttributes( params );
    }

    public View getView()
    {
        return view;
    }

    public void setOkListener( View.OnClickListener listener )
    {
        // The layout must contain this id; otherwise findViewById returns null and this line
        // throws.
        view.findViewById( ViewIds.ok_button ).setOnClickListener( listener );
    }

    public void setCancelListener( View.OnClickListener listener )
    {
        view.findViewById( ViewIds.cancel_button ).setOnClickListener( listener );
    }
}
