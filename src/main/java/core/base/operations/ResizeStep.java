/*
 * The base type for steps an OperationStack records. Subclasses must implement the bitmap apply
 * and the Parcelable writing. They may override the size, activity, memory and budget hooks, whose
 * defaults keep the size, stay active, count one copy and leave the budget as it is.
 */
package core.base.operations;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;

import com.calridor.output.ImageSizes;

/**
 * One operation applied to an image document: it draws on a bitmap, tells how it changes the
 * image size and how much memory it needs while a save renders it. Steps are parcelled with the
 * document, so each concrete step is Parcelable with its own CREATOR.
 */
public abstract class ResizeStep implements Parcelable
{
    /**
     * Returns the result; it may be the bitmap passed in, changed in place, or a new one.
     */
    public abstract Bitmap apply( Context context, Bitmap bitmap );

    /**
     * Changes the {width, height} in place to the size this step gives; by default it keeps it.
     */
    public void apply( int[] size )
    {
    }

    /**
     * An inactive step stays on the stack but changes nothing.
     */
    public boolean isActive()
    {
        // Returning false makes render and canApply skip the step while it stays on the stack.
        return true;
    }

    /**
     * How many image-sized copies the step holds while it runs.
     */
    public float getCopyCount()
    {
        // One copy by default; EffectStep returns its effect's weight instead.
        return 1.0f;
    }

    /**
     * Lets the step lower the save's pixel budget before the sizes are offered.
     */
    public void adjustBudget( Context context, ImageSizes.PixelBudget budget, float aspectRatio )
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }
}
