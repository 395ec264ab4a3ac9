/*
 * Holds no state; it is the empty event passed to CustomSeekBar's active listener and the home of
 * ValueChangedListener.
 */
package com.calridor.widget;

/**
 * A slider's state change, handed to its listeners.
 */
public class SliderEvent
{
    public interface ValueChangedListener
    {
        // While the thumb is dragged.
        void onValueChanging( float value );

        // When the thumb is let go, or when a value is set with notify.
        void onValueChanged( float value );
    }
}
