/*
 * A test operation derived from ResizeStep whose apply returns a mutable ARGB_8888 copy filled
 * with color, with two switches that make it fail. Only color goes into the parcel, and CREATOR
 * rebuilds the step from it.
 */
package core.base.operations;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A test step: gives a copy of the image filled with one colour; runs out of memory while
 * outOfMemoryLeft > 0, and fails for the colour 0.
 */
public class TintStep extends ResizeStep {
    /**
     * Static and shared by all instances: set it to n and the next n apply calls throw, whichever
     * step makes them.
     */
    public static int outOfMemoryLeft;
    final int color;

    public TintStep(int color) {
        this.color = color;
    }

    @Override
    public Bitmap apply(Context context, Bitmap bitmap) {
        // This is checked before color, so a pending out-of-memory count wins over the failure for
        // color 0.
        if (outOfMemoryLeft > 0) {
            outOfMemoryLeft--;
            throw new OutOfMemoryError("test");
        }
        if (color == 0) {
            throw new IllegalStateException("test step failed");
        }
        // copy leaves the input bitmap untouched; eraseColor then fills every pixel of the copy.
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        out.eraseColor(color);
        return out;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only color is written, which matches the single readInt in CREATOR.
        dest.writeInt(color);
    }

    public static final Parcelable.Creator<TintStep> CREATOR = new Parcelable.Creator<TintStep>() {
        public TintStep createFromParcel(Parcel in) {
            return new TintStep(in.readInt());
        }

        public TintStep[] newArray(int size) {
            return new TintStep[size];
        }
    };
}
