/*
 * Wraps a pack Effect as a ResizeStep so an operation stack can apply it. apply casts the effect
 * to EffectProcessor and returns its output. The memory hooks pass on to the effect's getWeight
 * and applyPixelBudget. Only the effect is parcelled, and CREATOR reads it back the same way.
 */
package core.base.operations;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.calridor.output.ImageSizes;

import app.core.packs.effects.EffectProcessor;
import packs.Effect;

/**
 * A step that applies a pack source that is an EffectProcessor, e.g. a stylize effect. The source
 * sets the memory the step needs: its weight is the copy count, and it may lower the budget.
 */
public class EffectStep extends ResizeStep
{
    private final Effect effect;

    public EffectStep( Effect effect )
    {
        this.effect = effect;
    }

    @Override
    public Bitmap apply( Context context, Bitmap bitmap )
    {
        // The effect must be an EffectProcessor or the cast throws ClassCastException. The result
        // may be the input bitmap or a new one.
        return ( ( EffectProcessor ) effect ).process( context, bitmap );
    }

    @Override
    public float getCopyCount()
    {
        // The effect's weight, 1 unless the effect overrides it, is used as the number of
        // image-sized copies.
        return effect.getWeight();
    }

    @Override
    public void adjustBudget( Context context, ImageSizes.PixelBudget budget, float aspectRatio )
    {
        effect.applyPixelBudget( context, budget, aspectRatio );
    }

    @Override
    public void writeToParcel( Parcel out, int flags )
    {
        out.writeParcelable( effect, flags );
    }

    public static final Parcelable.Creator< EffectStep > CREATOR = new Parcelable.Creator< EffectStep >()
    {
        @Override
        public EffectStep createFromParcel( Parcel in )
        {
            // The single field is read back in the same order writeToParcel writes it.
            return new EffectStep( in.readParcelable( EffectStep.class.getClassLoader() ) );
        }

        @Override
        public EffectStep[] newArray( int size )
        {
            return new EffectStep[ size ];
        }
    };
}
