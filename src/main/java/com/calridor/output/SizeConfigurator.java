/*
 * Declares a hook that sets up from a context, pixel budget and aspect ratio, then reports a
 * scale.
 */
package com.calridor.output;

import android.content.Context;

public interface SizeConfigurator
{
    public void configure( final Context context, ImageSizes.PixelBudget pixelBudget, float aspectRatio );
    public float getScale();
}
