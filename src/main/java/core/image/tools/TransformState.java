/*
 * Holds a rotation, a zoom and a centre point. saveTo and applyTo both copy every value of this
 * object into the argument, field by field, so the two objects never share the centre array.
 */
package core.image.tools;

/**
 * A document's transform: its rotation, zoom and centre (as fractions of the image). saveTo and
 * applyTo copy it, so that a snapshot can be put back later.
 */
public class TransformState
{
    public float rotation;
    public float zoom;
    /**
     * Starts at the middle of the image. The array is final, so copies write into its elements
     * instead of replacing it.
     */
    public final float[] center = new float[] { 0.5f, 0.5f };

    public void saveTo( TransformState state )
    {
        copyTo( state );
    }

    public void applyTo( TransformState state )
    {
        copyTo( state );
    }

    private void copyTo( TransformState state )
    {
        state.rotation = rotation;
        state.zoom = zoom;
        state.center[ 0 ] = center[ 0 ];
        state.center[ 1 ] = center[ 1 ];
    }
}
