/*
 * Maps a float value onto SeekBar progress from 0 to 1000 and back. setValue clamps the value and
 * moves the thumb. Dragging updates the value in onProgressChanged and reports it as changing, and
 * letting go reports it as changed. The bar listens to itself, so replacing its
 * OnSeekBarChangeListener stops all value and slider events.
 */
package com.calridor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar over a float range, from a minimum to a maximum value.
 */
public class CustomSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener
{
    public interface SliderActiveListener
    {
        void onSliderActive( SliderEvent event );

        void onSliderInactive( SliderEvent event );
    }

    // Steps of the underlying seek bar between the minimum and the maximum.
    private static final int STEPS = 1000;

    /**
     * value starts at 0 and is not clamped until setValue, setMinValue or setMaxValue runs.
     */
    private float minValue = 0.0f;
    private float maxValue = 100.0f;
    private float value;
    private SliderEvent.ValueChangedListener valueChangedListener;
    private SliderActiveListener sliderActiveListener;

    public CustomSeekBar( Context context, AttributeSet attrs )
    {
        super( context, attrs );
        // Must come before any setProgress, so progress always stays within 0 to STEPS.
        setMax( STEPS );
        setOnSeekBarChangeListener( this );
    }

    public void setOnValueChangedListener( SliderEvent.ValueChangedListener listener )
    {
        valueChangedListener = listener;
    }

    public void setOnSliderActiveListener( SliderActiveListener listener )
    {
        sliderActiveListener = listener;
    }

    public void setMinValue( float minValue )
    {
        this.minValue = minValue;
        // Re-applies the current value to the new range without notifying. If min ends up above
        // max, every value clamps to min, and progress becomes 0.
        setValue( value, false );
    }

    public void setMaxValue( float maxValue )
    {
        this.maxValue = maxValue;
        setValue( value, false );
    }

    public float getValue()
    {
        return value;
    }

    /**
     * Clamps the value to the range; with notify the listener gets onValueChanged.
     */
    public void setValue( float value, boolean notify )
    {
        this.value = Math.max( minValue, Math.min( maxValue, value ) );
        float range = maxValue - minValue;
        // With a range of 0 to 10 and a value of 2.5: 2.5 * 1000 / 10 = 250. A zero range puts the
        // thumb at 0.
        setProgress( range > 0 ? Math.round( ( this.value - minValue ) * STEPS / range ) : 0 );
        if ( notify && valueChangedListener != null )
        {
            valueChangedListener.onValueChanged( this.value );
        }
    }

    @Override
    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
    {
        // Ignores changes made in code, so setValue's own setProgress does not come back through
        // here.
        if ( fromUser )
        {
            // The inverse of setValue's mapping: progress 250 on a range of 0 to 10 gives 2.5. The
            // resolution is one thousandth of the range.
            value = minValue + ( maxValue - minValue ) * progress / STEPS;
            if ( valueChangedListener != null )
            {
                valueChangedListener.onValueChanging( value );
            }
        }
    }

    @Override
    public void onStartTrackingTouch( SeekBar seekBar )
    {
        if ( sliderActiveListener != null )
        {
            // A new, empty event on each call; it carries no data.
            sliderActiveListener.onSliderActive( new SliderEvent() );
        }
    }

    @Override
    public void onStopTrackingTouch( SeekBar seekBar )
    {
        if ( valueChangedListener != null )
        {
            // Reports the current value even when the thumb was touched but not moved.
            valueChangedListener.onValueChanged( value );
        }
        if ( sliderActiveListener != null )
        {
            sliderActiveListener.onSliderInactive( new SliderEvent() );
        }
    }
}
