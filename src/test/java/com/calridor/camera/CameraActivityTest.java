/*
 * Tests the camera screen end to end under Robolectric with native graphics. A shadow camera hands
 * out parameter copies as a device does, two cameras are registered before each test, and helper
 * methods drive the preview renderer, flings, the shutter and the save wait by hand. Each test
 * first calls runPreview so the camera is open and previewing, then works the screen through
 * buttons and touch events and checks the camera parameters, the views, and the static fields
 * CameraActivity uses to pass the photo and the chosen effect and overlay to the start screen.
 * setUp clears the static capturedImage before every test.
 */
package com.calridor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.calridor.express.CalridorExpressActivity;
import com.calridor.express.StartupActivity;

import io.binstream.github.demo.tw.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CameraActivityTest.DeviceCamera.class)
public class CameraActivityTest {
    /** The colour of every photo the camera takes here. */
    private static final int SCENE = Color.rgb(100, 150, 200);

    /** Robolectric's camera, giving a copy of its parameters as a device does: only setParameters changes them. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * The real Camera behind this shadow, needed to construct a Parameters bound to it.
         */
        @RealObject
        private Camera real;

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            // Parameters has no public constructor, so it is built by reflection; flatten and
            // unflatten copy every setting through its string form, so edits to the copy reach the
            // camera only through setParameters, and code that skips that call fails these tests.
            Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                    ReflectionHelpers.ClassParameter.from(Camera.class, real));
            copy.unflatten(super.getParameters().flatten());
            return copy;
        }
    }

    @Before
    public void setUp() {
        // Cameras must be registered before any screen opens one.
        addCameras();
        // capturedImage is static, so without this a photo from an earlier test would remain.
        CameraActivity.capturedImage = null;
    }

    /** A back camera turned 90 degrees, id 0, and a front one turned 270, id 1. */
    static void addCameras() {
        // The back camera's 90 turns its landscape frames to portrait; the front camera's 270
        // gives a mirrored display orientation of 90.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    @Test
    public void takesAPhotoWithTheEffectAndOverlayFromTheStartScreen() throws Exception {
        ActivityController<StartupActivity> startup = Robolectric.buildActivity(StartupActivity.class).setup();
        // The click asks for the camera permission first; the test answers that request itself.
        startup.get().findViewById(R.id.startCamera).performClick();
        // The user allows the camera in the permission dialog.
        ShadowActivity.PermissionsRequest request = shadowOf(startup.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Granting through onRequestPermissionsResult is what makes the start screen launch the
        // camera for a result.
        startup.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent cameraIntent = shadowOf(startup.get()).getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());

        // Built from the very intent the start screen sent, so any extras it carries are present.
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        runPreview(activity);
        // The preview is running only once runPreview has driven the renderer.
        assertTrue(shadowOf(camera(activity)).isPreviewing());

        // Agnes and the castiel overlay.
        activity.findViewById(R.id.cameraEffectBtn).performClick();
        // Two presses step the effect list forward by two, and one press steps the overlay list by
        // one.
        activity.findViewById(R.id.cameraEffectBtn).performClick();
        activity.findViewById(R.id.cameraOverlayBtn).performClick();
        takePicture(activity);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirmLayout).getVisibility());
        // Red 192 x 220 / 255 x 2 ≈ 331 is clipped to 255, green 171 x 150 / 255 x 2 ≈ 201, blue
        // 134 x 110 / 255 x 2 ≈ 116; assertColor's tolerance of 6 absorbs rounding and JPEG error.
        Bitmap still = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.picPreview)).getDrawable()).getBitmap();
        // The 80 x 60 photo is turned by the back camera's 90 degrees into 60 x 80, so the still
        // is taller than wide.
        assertTrue(still.getHeight() > still.getWidth());
        // Sepia gives (192, 171, 134); the overlay doubles it by its own (220, 150, 110) / 255.
        assertColor(Color.rgb(255, 202, 115), still.getPixel(still.getWidth() / 2, still.getHeight() / 2));

        // Writing the saved file needs this permission, so it is granted before confirming.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.confirmOk).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen effect and overlay names are left in static fields for the caller.
        assertEquals("Agnes", CameraActivity.effectName);
        assertEquals("castiel", CameraActivity.overlayName);

        // The save completes off the main thread, so the test waits for it before reading the
        // file.
        waitSaved();
        Bitmap saved = BitmapFactory.decodeFile(CameraActivity.capturedImage.getFile().getPath());
        // 60 is the rotated width; (30, 40) is the centre of the 60 x 80 file.
        assertEquals(60, saved.getWidth());
        assertColor(Color.rgb(255, 202, 115), saved.getPixel(30, 40));

        // The start screen waits for the save and opens the file in the editor.
        shadowOf(startup.get()).receiveResult(cameraIntent, Activity.RESULT_OK, null);
        // The start screen opens the editor only after the save it waits on, so the loop polls up
        // to 100 x 20 ms = 2 s, idling the main looper to run what was posted.
        Intent editor = null;
        for (int i = 0; i < 100 && editor == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            editor = shadowOf(startup.get()).getNextStartedActivity();
        }
        assertEquals(CalridorExpressActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the saved file as its data.
        assertEquals(CameraActivity.capturedImage.getFile().getPath(), editor.getData().getPath());
    }

    @Test
    public void effectsAndOverlaysCycleAndAreKeptAcrossRestarts() {
        // Built without an intent, so the screen starts from its stored or default choice.
        ActivityController<CameraActivity> first = Robolectric.buildActivity(CameraActivity.class).setup();
        runPreview(first.get());
        // A right-to-left fling moves both to the next one, the effect button the effect alone.
        fling(first.get().findViewById(R.id.cameraPreview), 250, 50);
        // The fling moved the effect one step, so this press reaches the effect the first test
        // reached with two presses; the overlay stays where the fling put it.
        first.get().findViewById(R.id.cameraEffectBtn).performClick();
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.effectIndicatorLayout).getVisibility());
        assertEquals("Agnes", effects(first.get()).getCurrentEffect().getName());
        // The fresh screen below can show the choice only if it was kept past this destroy.
        first.pause().stop().destroy();

        ActivityController<CameraActivity> again = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity second = again.get();
        runPreview(second);
        EffectManager effects = effects(second);
        assertEquals("Agnes", effects.getCurrentEffect().getName());
        assertEquals("castiel", effects.getCurrentOverlay().getName());
        // The restored choice is still on, so a pause and resume keeps it too.
        again.pause().resume();
        assertEquals("Agnes", effects.getCurrentEffect().getName());
        assertEquals("castiel", effects.getCurrentOverlay().getName());
        // Left to right goes back; both wrap round at their ends.
        fling(second.findViewById(R.id.cameraPreview), 50, 250);
        // The two backward flings step the effect from third to first, and the overlay from its
        // first entry back to no overlay and then round to the last one.
        fling(second.findViewById(R.id.cameraPreview), 50, 250);
        assertEquals("No Effect", effects.getCurrentEffect().getName());
        assertEquals("krubric", effects.getCurrentOverlay().getName());
        // From the last overlay the button wraps to no overlay, and the effect button moves from
        // the first effect to the second.
        second.findViewById(R.id.cameraOverlayBtn).performClick();
        second.findViewById(R.id.cameraEffectBtn).performClick();
        assertNull(effects.getCurrentOverlay());
        assertEquals("Adrian", effects.getCurrentEffect().getName());

        // The clear button resets both choices and hides the indicator.
        second.findViewById(R.id.effectAndOverlayClearBtn).performClick();
        assertEquals("No Effect", effects.getCurrentEffect().getName());
        assertNull(effects.getCurrentOverlay());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.effectIndicatorLayout).getVisibility());
    }

    @Test
    public void cancelRetakesAndBackLeavesWithNothing() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        runPreview(activity);
        // Taking a picture stops the preview until the photo is accepted or dropped.
        takePicture(activity);
        assertTrue(CameraActivity.capturedImage != null);
        assertFalse(shadowOf(camera(activity)).isPreviewing());

        // Cancel drops the photo and restarts the preview for a retake.
        activity.findViewById(R.id.confirmCancel).performClick();
        assertNull(CameraActivity.capturedImage);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.confirmLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.takePic).getVisibility());
        assertTrue(shadowOf(camera(activity)).isPreviewing());

        takePicture(activity);
        // Back with a photo pending also discards it and returns RESULT_CANCELED.
        activity.onBackPressed();
        assertNull(CameraActivity.capturedImage);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void flashCyclesItsModesAndTapFocusesThere() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        runPreview(activity);
        Camera camera = camera(activity);
        View flash = activity.findViewById(R.id.flashToggleBtn);
        assertEquals(View.VISIBLE, flash.getVisibility());
        // Flash starts on auto; each press steps auto, on, off and round again.
        assertEquals("auto", camera.getParameters().getFlashMode());
        // With the flash on, the camera focuses on the last tapped area, or by the centre.
        flash.performClick();
        assertEquals("on", camera.getParameters().getFlashMode());
        // With no tap yet, the focus area is this fixed 10-unit square starting at the centre of
        // the camera's -1000..1000 space.
        assertEquals(new Rect(0, 0, 10, 10), camera.getParameters().getFocusAreas().get(0).rect);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        flash.performClick();
        assertEquals("off", camera.getParameters().getFlashMode());

        View preview = activity.findViewById(R.id.cameraPreview);
        long t = SystemClock.uptimeMillis();
        // The tap is at a quarter of the width and half the height of the preview.
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, preview.getWidth() / 4f, preview.getHeight() / 2f, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, preview.getWidth() / 4f, preview.getHeight() / 2f, 0));
        // 400 ms lets the posted focus work run and the indicator appear.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        ImageView indicator = activity.findViewById(R.id.focusIndicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(R.drawable.camera_focus, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        // The camera's -1000..1000 area: a quarter of the width is -500, half the height is 0.
        Rect area = camera.getParameters().getFocusAreas().get(0).rect;
        // A tolerance of 2 allows for rounding when view pixels map to camera units.
        assertEquals(-500, area.centerX(), 2);
        assertEquals(0, area.centerY(), 2);

        // Reporting a successful focus swaps the indicator image; 500 ms later it is hidden.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertEquals(R.drawable.camera_focus_on, shadowOf(indicator.getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        // The flash's refocus now uses the tapped area.
        flash.performClick();
        // Two presses go from off through auto back to on, which refocuses on the stored tapped
        // area.
        flash.performClick();
        assertEquals(area, camera.getParameters().getFocusAreas().get(0).rect);
    }

    @Test
    public void flipSwitchesCameraAndIconsFollowTheRotation() throws InterruptedException {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the screen is created, so the screen finds it when it
        // starts.
        shadowOf(sensors).addSensor(accelerometer);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        runPreview(activity);

        // Flipping covers the preview with a dark layer while the other camera opens.
        activity.findViewById(R.id.cameraFlipBtn).performClick();
        View dark = activity.findViewById(R.id.cameraDarkLayer);
        assertEquals(View.VISIBLE, dark.getVisibility());
        // The front camera opens off the main thread, so the loop polls up to 2 s for id 1.
        for (int i = 0; i < 100 && ShadowCamera.getLastOpenedCameraId() != 1; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(activity)).isPreviewing());
        // The front camera's preview is mirrored: (360 - 270) % 360.
        assertEquals(90, shadowOf(camera(activity)).getDisplayOrientation());
        // After 500 ms the dark layer and the progress bar are hidden.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, dark.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cameraProgressBar).getVisibility());

        // The device turns a quarter to the left; the icons turn back by as much.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[] {-9.8f, 0, 0}).setTimestamp(1).build());
        // Gravity along negative x; one second lets the icons' rotation finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(-90, activity.findViewById(R.id.takePic).getRotation(), 0.5);
        assertEquals(-90, activity.findViewById(R.id.cameraEffectBtn).getRotation(), 0.5);
    }

    /** Does what the GL thread does once the preview's surface exists. */
    static void runPreview(CameraActivity activity) {
        // The renderer is read by reflection, and its calls run on the test thread in the order
        // the GL thread would make them: create, size 320 x 400, one frame.
        PreviewRenderer renderer = ReflectionHelpers.getField(activity, "renderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 400);
        renderer.onDrawFrame(null);
        // Idling runs whatever the renderer posted to the main thread; the tests expect the camera
        // previewing after it.
        ShadowLooper.idleMainLooper();
    }

    static EffectManager effects(CameraActivity activity) {
        // The EffectManager held in the screen's effectStore field.
        return ReflectionHelpers.getField(activity, "effectStore");
    }

    /** A quick horizontal swipe across the view from x0 to x1. */
    static void fling(View view, float x0, float x1) {
        long t = SystemClock.uptimeMillis();
        // Down, move and up 10 ms apart cover 200 px in 20 ms; y stays at 200, so the swipe is
        // purely horizontal.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, 200, 0));
    }

    static Camera camera(CameraActivity activity) {
        return ReflectionHelpers.getField(activity, "camera");
    }

    /** Presses the shutter; the camera delivers an 80 x 60 JPEG of the scene. */
    static void takePicture(CameraActivity activity) {
        // The shutter is pressed first, so the camera holds the JPEG callback that is read below.
        activity.findViewById(R.id.takePic).performClick();
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(SCENE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Quality 100 keeps the decoded colour near SCENE, within assertColor's tolerance.
        photo.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        Camera camera = camera(activity);
        // The callback passed to takePicture is read from the camera's mJpegCallback field and
        // called with the bytes, as the camera would deliver them.
        Camera.PictureCallback callback = ReflectionHelpers.getField(camera, "mJpegCallback");
        callback.onPictureTaken(jpeg.toByteArray(), camera);
    }

    private static void waitSaved() throws InterruptedException {
        // The wait runs on its own thread so the test can give up after 20 s instead of blocking.
        Thread waiter = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CameraActivity.capturedImage.waitSaved();
                } catch (InterruptedException e) {
                    // ends the wait
                }
            }
        });
        waiter.start();
        waiter.join(20000);
        // A thread still alive after the join means the save never finished.
        assertFalse("the photo is saved", waiter.isAlive());
    }

    /**
     * Compares red, green and blue one channel at a time, each within 6, ignoring alpha; the
     * failure message shows the actual colour in hex.
     */
    static void assertColor(int expected, int actual) {
        int[] shifts = {16, 8, 0};
        for (int shift : shifts) {
            assertEquals(Integer.toHexString(actual), expected >> shift & 0xff, actual >> shift & 0xff, 6);
        }
    }
}
