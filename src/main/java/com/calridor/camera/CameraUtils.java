/*
 * Converts display and sensor readings into right-angle rotations and builds turned or mirrored
 * copies of bitmaps; the input bitmap is never changed, since flip and rotate both draw into a new
 * one through draw.
 */
package com.calridor.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Rotation rules and bitmap turns for the camera screen. Bitmaps made here are mutable ARGB_8888,
 * so effects can be drawn into them.
 */
public final class CameraUtils {
    /** How far past a 45 degree boundary the device must turn before the rotation changes. */
    private static final int ROTATION_HYSTERESIS = 5;

    private CameraUtils() {
    }

    /**
     * The display's rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Rounds a sensor orientation (0..359) to a multiple of 90, keeping prev (-1 before the first
     * reading) until the orientation is ROTATION_HYSTERESIS degrees past the half-way mark, so
     * that a device held near 45 degrees does not flip back and forth.
     */
    public static int smoothRotation(int orientation, int prev) {
        if (prev != -1) {
            // Distance the short way round the circle: 350 against 0 is 10, not 350.
            int dist = Math.abs(orientation - prev);
            dist = Math.min(dist, 360 - dist);
            // From prev 0, a reading of 48 keeps 0; a reading of 52 moves on to 90.
            if (dist < 45 + ROTATION_HYSTERESIS) {
                return prev;
            }
        }
        // Rounds to the nearest quarter: 350 gives 395 / 90 = 4, so 360, which wraps to 0.
        return (orientation + 45) / 90 * 90 % 360;
    }

    /**
     * Mirrors the bitmap left to right (horizontal) and/or top to bottom (vertical).
     */
    public static Bitmap flip(Bitmap bitmap, boolean horizontal, boolean vertical) {
        Matrix m = new Matrix();
        // Scaling by -1 about the centre mirrors in place, so the copy keeps the original size.
        m.postScale(horizontal ? -1 : 1, vertical ? -1 : 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        return draw(bitmap, m, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Turns the bitmap clockwise by degrees, a multiple of 90; 90 and 270 swap its sides.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        boolean turned = degrees % 180 != 0;
        int w = turned ? bitmap.getHeight() : bitmap.getWidth();
        int h = turned ? bitmap.getWidth() : bitmap.getHeight();
        Matrix m = new Matrix();
        // Centre to origin, turn, then to the centre of the new size: a 100 by 50 bitmap turned 90
        // becomes 50 by 100, and its top-left corner lands at (50, 0).
        m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        m.postRotate(degrees);
        m.postTranslate(w / 2f, h / 2f);
        return draw(bitmap, m, w, h);
    }

    /**
     * The nearest multiple of 90 in 0..270: -90 gives 270, 89 gives 90, -1 and 360 give 0.
     */
    public static int normalizeRotation(int rotation) {
        // Math.round rounds halves upward: 135 gives 180, and -135 gives -90, which becomes 270.
        int quarter = Math.round(rotation / 90f) * 90;
        // Java's % keeps the sign, so adding 360 before the second % brings negatives into 0..270.
        return (quarter % 360 + 360) % 360;
    }

    /**
     * Turns the camera's preview upright on the display: the sensor's orientation less the
     * display's rotation, mirrored for a front camera.
     */
    public static void configureCamera(Activity activity, int cameraId, Camera camera) {
        camera.setDisplayOrientation(getDisplayOrientation(activity, cameraId));
    }

    static int getDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = getDisplayRotation(activity);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: orientation 270 with the display at 90 gives 0; with the display at 0
            // it gives 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: orientation 90 with the display at 270 gives 180.
        return (info.orientation - degrees + 360) % 360;
    }

    public static boolean isFrontCamera(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    private static Bitmap draw(Bitmap bitmap, Matrix m, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The filter flag samples smoothly wherever the matrix maps pixels between grid points.
        new Canvas(out).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
