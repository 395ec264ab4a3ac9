/*
 * Shows a label with a count in parentheses. setLabel and setValue each store their part and
 * rebuild the whole text, so they can be called in either order.
 */
package com.calridor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label followed by a count, e.g. "Done (3)".
 */
public class ValueTextView extends TextView
{
    private String label = "";
    private int value;
    private boolean showZero;

    public ValueTextView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public void setLabel( String label )
    {
        this.label = label;
        updateText();
    }

    /**
     * A zero value shows the label alone unless showZero is set.
     */
    public void setValue( int value, boolean showZero )
    {
        this.value = value;
        this.showZero = showZero;
        updateText();
    }

    private void updateText()
    {
        // Example: label "Done" with value 0 and showZero false gives "Done"; with showZero true
        // it gives "Done (0)". Any non-zero value, negative included, is always shown.
        setText( value != 0 || showZero ? label + " (" + value + ")" : label );
    }
}
