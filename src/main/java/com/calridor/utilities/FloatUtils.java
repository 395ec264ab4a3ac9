/*
 * Compares floats with a fixed epsilon or an integer tolerance, and measures the spacing and angle
 * of the first two pointers of a MotionEvent for two-finger gestures.
 */
package com.calridor.utilities;

import android.view.MotionEvent;

/**
 * Float comparisons and two-finger gesture measures.
 */
public final class FloatUtils {
    private static final float EPSILON = 1e-4f;

    private FloatUtils() {
    }

    public static boolean isEqual(float a, float b) {
        // Strict comparison against 1e-4: 0.5f and 0.50005f are equal, while 0.5f and 0.5002f are
        // not.
        return Math.abs(a - b) < EPSILON;
    }

    /**
     * True when a and b are at most tolerance apart.
     */
    public static boolean isNear(float a, float b, int tolerance) {
        // Inclusive, unlike isEqual: with tolerance 2, the values 10 and 12 count as near.
        return Math.abs(a - b) <= tolerance;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    /**
     * Distance between the first two pointers.
     */
    public static float getPointerSpacing(MotionEvent event) {
        // The event needs at least two pointers, because index 1 is read.
        return distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Angle in degrees of the line from the first pointer to the second, -180 to 180.
     */
    public static float getPointerAngle(MotionEvent event) {
        // atan2 takes y first, and screen y grows downward, so a second pointer straight below the
        // first gives 90 and one straight to its right gives 0.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
