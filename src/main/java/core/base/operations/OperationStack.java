/*
 * Keeps an undo and redo history of ResizeSteps and renders them onto bitmaps. operations holds
 * the applied steps in order. undone is a stack whose last element is redone first. rendered
 * counts how many leading operations the caller's current image already shows, so render applies
 * only the rest. apply restarts from a copy of a source, saveState marks every step as shown, and
 * the state is parcelled as operations, undone, rendered.
 */
package core.base.operations;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The operations applied to a document, in order, and the ones undone that can be redone. The
 * current image shows the first "rendered" operations; render brings it up to date.
 */
public class OperationStack implements Parcelable
{
    private final List< ResizeStep > operations = new ArrayList< ResizeStep >();
    private final List< ResizeStep > undone = new ArrayList< ResizeStep >();
    /**
     * The index of the first operation not yet drawn on the current image. render advances it,
     * apply and clear reset it to 0, and saveState sets it to the end.
     */
    private int rendered;

    public OperationStack()
    {
    }

    protected OperationStack( Parcel in )
    {
        // Read in the order writeToParcel writes: operations, undone, rendered.
        readSteps( in, operations );
        readSteps( in, undone );
        rendered = in.readInt();
    }

    private static void readSteps( Parcel in, List< ResizeStep > steps )
    {
        // ResizeStep's class loader lets each concrete step's own CREATOR be found.
        for ( Parcelable p : in.readParcelableArray( ResizeStep.class.getClassLoader() ) )
        {
            steps.add( ( ResizeStep ) p );
        }
    }

    /**
     * Adds a step on top; the undone steps can no longer be redone.
     */
    public void add( ResizeStep step )
    {
        operations.add( step );
        // A new step starts a new branch of the history, so the redo stack is emptied.
        undone.clear();
    }

    /**
     * Takes the top step off. The current image then still shows it: renderOriginal rebuilds it.
     */
    public void undo()
    {
        if ( canUndo() )
        {
            // The removed step goes on top of undone. Example: operations [A,B,C] followed by two
            // undos gives undone [C,B], and redo moves B back first.
            undone.add( operations.remove( operations.size() - 1 ) );
            // The clamp keeps rendered within the stack. Example: 3 rendered and one undo gives 2,
            // so render then applies nothing.
            rendered = Math.min( rendered, operations.size() );
        }
    }

    public void redo()
    {
        if ( canRedo() )
        {
            // rendered is not changed. If it was at the old end, the next render applies the
            // redone step.
            operations.add( undone.remove( undone.size() - 1 ) );
        }
    }

    public boolean canUndo()
    {
        return !operations.isEmpty();
    }

    public boolean canRedo()
    {
        return !undone.isEmpty();
    }

    public boolean hasOperations()
    {
        return !operations.isEmpty();
    }

    /**
     * True when some step would change the image.
     */
    public boolean canApply()
    {
        // Inactive steps count as no change here, as in render; an empty stack gives false.
        for ( ResizeStep step : operations )
        {
            if ( step.isActive() )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies every step to a mutable copy of the source, which is left as it is.
     */
    public Bitmap apply( Context context, Bitmap source )
    {
        // Resetting the counter makes render apply every step from the first.
        rendered = 0;
        // Every step works on a mutable ARGB_8888 copy, so steps that draw in place never touch
        // the source.
        return render( context, source.copy( Bitmap.Config.ARGB_8888, true ) );
    }

    /**
     * Applies the steps the current image does not show yet; with none it returns it unchanged.
     */
    public Bitmap render( Context context, Bitmap current )
    {
        Bitmap bitmap = current;
        // rendered also moves past inactive steps, so each step is looked at once for a given
        // image.
        for ( ; rendered < operations.size(); rendered++ )
        {
            ResizeStep step = operations.get( rendered );
            if ( step.isActive() )
            {
                // A step may return a new bitmap, and the next step then works on that one.
                bitmap = step.apply( context, bitmap );
            }
        }
        return bitmap;
    }

    public Bitmap renderOriginal( Context context, Bitmap original )
    {
        // Rebuilds from the original, for when an undo left the current image showing a step the
        // stack no longer holds.
        return apply( context, original );
    }

    /**
     * Records that the current image shows every step.
     */
    public void saveState( Context context, Bitmap current )
    {
        rendered = operations.size();
    }

    public ResizeStep[] getOperations()
    {
        // A new array is made on each call, so changing it does not change the stack.
        return operations.toArray( new ResizeStep[ operations.size() ] );
    }

    /**
     * Drops the redo history.
     */
    public void release()
    {
        // Only undone is emptied; the applied steps and rendered stay as they are.
        undone.clear();
    }

    public void clear()
    {
        operations.clear();
        undone.clear();
        rendered = 0;
    }

    @Override
    public void writeToParcel( Parcel out, int flags )
    {
        // Written in the order the Parcel constructor reads: operations, undone, rendered.
        out.writeParcelableArray( getOperations(), flags );
        out.writeParcelableArray( undone.toArray( new ResizeStep[ undone.size() ] ), flags );
        out.writeInt( rendered );
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator< OperationStack > CREATOR = new Parcelable.Creator< OperationStack >()
    {
        @Override
        public OperationStack createFromParcel( Parcel in )
        {
            return new OperationStack( in );
        }

        @Override
        public OperationStack[] newArray( int size )
        {
            return new OperationStack[ size ];
        }
    };
}
