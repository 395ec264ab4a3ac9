/*
 * Checks CameraUtils' static helpers under Robolectric. They round sensor angles to quarter turns
 * with hysteresis and fold any angle into 0 to 359. They set a camera's preview display
 * orientation from its sensor and the display rotation. They also rotate or flip bitmaps into new
 * ones.
 */
package com.calridor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraUtilsTest {

    @Test
    public void rotationsRoundToQuarterTurnsWithHysteresis() {
        // The first reading rounds at once; later ones keep the last value within 50 degrees.
        assertEquals(0, CameraUtils.smoothRotation(40, -1));
        assertEquals(90, CameraUtils.smoothRotation(50, -1));
        assertEquals(0, CameraUtils.smoothRotation(320, -1));
        // With a last value of 0, a reading 49 degrees away keeps it and one 51 away moves on; 309
        // is 51 short of 360, so it goes to 270.
        assertEquals(0, CameraUtils.smoothRotation(49, 0));
        assertEquals(90, CameraUtils.smoothRotation(51, 0));
        assertEquals(270, CameraUtils.smoothRotation(309, 0));
        // From 270 the limit is the same 50 degrees: 319 stays, while 321 passes it and wraps
        // round to 0.
        assertEquals(270, CameraUtils.smoothRotation(319, 270));
        assertEquals(0, CameraUtils.smoothRotation(321, 270));

        assertEquals(270, CameraUtils.normalizeRotation(-90));
        assertEquals(0, CameraUtils.normalizeRotation(-1));
        assertEquals(90, CameraUtils.normalizeRotation(89));
        assertEquals(0, CameraUtils.normalizeRotation(360));
        assertEquals(180, CameraUtils.normalizeRotation(540));
    }

    @Test
    public void previewTurnsBySensorLessDisplayAndFrontMirrors() {
        // Registers shadow cameras so that Camera.open(0) succeeds and ids 0 and 1 exist; id 1 is
        // a front camera.
        CameraActivityTest.addCameras();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Camera camera = Camera.open(0);

        CameraUtils.configureCamera(activity, 0, camera);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());
        CameraUtils.configureCamera(activity, 1, camera);
        assertEquals(90, shadowOf(camera).getDisplayOrientation());

        // Turning the display a quarter turn takes 90 off both results, for the back and the front
        // camera alike.
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertEquals(90, CameraUtils.getDisplayRotation(activity));
        CameraUtils.configureCamera(activity, 0, camera);
        assertEquals(0, shadowOf(camera).getDisplayOrientation());
        CameraUtils.configureCamera(activity, 1, camera);
        assertEquals(0, shadowOf(camera).getDisplayOrientation());
        assertTrue(CameraUtils.isFrontCamera(1));
    }

    @Test
    public void rotateAndFlipMovePixelsIntoNewMutableBitmaps() {
        Bitmap source = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        source.setPixel(0, 0, Color.RED);
        // The copy is immutable, so the isMutable check below shows that rotate returns a
        // different, new bitmap.
        source = source.copy(Bitmap.Config.ARGB_8888, false);

        Bitmap turned = CameraUtils.rotate(source, 90);
        assertEquals(2, turned.getWidth());
        assertEquals(4, turned.getHeight());
        // A quarter turn clockwise sends (x, y) to (height - 1 - y, x): the red (0, 0) lands at
        // (1, 0), and 270 sends it to (0, width - 1), that is (0, 3).
        assertEquals(Color.RED, turned.getPixel(1, 0));
        assertTrue(turned.isMutable());
        assertEquals(Color.RED, CameraUtils.rotate(source, 270).getPixel(0, 3));

        assertEquals(Color.RED, CameraUtils.flip(source, true, false).getPixel(3, 0));
        assertEquals(Color.RED, CameraUtils.flip(source, false, true).getPixel(0, 1));
    }
}
