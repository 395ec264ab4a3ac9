/*
 * Keeps its turn in the view's rotation property, set at once or animated with a duration that
 * grows with the angle.
 */
package com.android.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An icon that turns against the device's rotation, so that it stays upright while the screen is
 * locked in one orientation.
 */
public class RotateImageView extends ImageView {
    /** Degrees per second of an animated turn. */
    private static final int ANIMATION_SPEED = 270;

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDegree(int degree) {
        setOrientation(degree, true);
    }

    /**
     * Turns the view by -degree, which need not lie in 0..359, the shorter way round from where
     * it stands.
     */
    public void setOrientation(int degree, boolean animation) {
        float current = getRotation();
        // diff lies in -180..180: at rotation 0, degree 90 gives -90, a 333 ms turn at 270 degrees
        // per second; at -90, degree 0 gives +90.
        float diff = ((-degree - current) % 360 + 540) % 360 - 180;
        // Stops a running turn first, so it does not carry on to its old end after this one.
        animate().cancel();
        if (animation) {
            animate().rotation(current + diff).setDuration((long) (Math.abs(diff) * 1000 / ANIMATION_SPEED));
        } else {
            setRotation(current + diff);
        }
    }
}
