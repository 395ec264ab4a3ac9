/*
 * Runs a full-screen camera screen with an OpenGL ES 2 preview, swipeable effects and overlays,
 * flash and camera-switch buttons, tap-to-focus, and a confirm step before the picture is handed
 * back. The camera is opened in onResume from the id and flash index saved in activity
 * preferences. It is released in onPause, when those settings and the effect state are written
 * back. A shutter press stops the preview state and calls takePicture; JpegCallback shows a scaled
 * copy and stores the full bitmap with its rotation in the static capturedImage. Confirming asks
 * for storage write permission, runs SaveTask in the background and finishes with RESULT_OK,
 * leaving the picture and the chosen effect and overlay names in static fields.
 */
package com.calridor.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.camera.ui.RotateImageView;
import com.calridor.express.PermissionHelper;
import com.calridor.express.SafeClickListener;
import com.calridor.express.ScreenTracker;
import com.calridor.utilities.DeviceUtils;
import com.calridor.utilities.AsyncUtils;
import com.calridor.utilities.BitmapUtils;
import com.calridor.utilities.CapturedImage;

import lib.imaging.gl.GpuTextures;

import io.binstream.github.demo.tw.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides camera related functions
 */
public class CameraActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Static, so it outlives this instance; set by JpegCallback, released and nulled by the phone
     * cancel path, nulled on back, and handed to SaveTask on confirm.
     */
    public static CapturedImage capturedImage = null;    // hold capture image
    /**
     * Name of the effect in use when the picture was confirmed, or null when there is none or it
     * is named "No Effect"; overlayName is set the same way, without the special name.
     */
    public static String effectName = null;
    public static String overlayName = null;
    private CameraPreview cameraPreview = null;
    private Camera camera = null;
    private PreviewRenderer renderer;
    private EffectManager effectStore = null;

    private Camera.Parameters cameraParameters = null;
    private int cameraId = 0;

    /**
     * Position in flashModes of the chosen mode; persisted as "flashModeId" and may be out of
     * range for another camera, in which case updateFlashMode resets it to 0.
     */
    private int flashModeIndex = 0;
    /**
     * Parallel lists built by loadFlashModes, where flashIcons.get(i) is the drawable for
     * flashModes.get(i); both are null when the camera reports no flash modes.
     */
    private List<String> flashModes = null;
    private List<Integer> flashIcons = null;

    /**
     * Camera-space rectangle of the last tap-to-focus, set by FocusHandler.onFocusStart and reused
     * by refocusForFlash; null until the first tap.
     */
    private Rect focusArea = null;
    /**
     * 0 makes JpegCallback show confirmLayout, 1 retakeLayout, any other value saveLayout; the
     * shutter button sets 0.
     */
    private int captureMode;
    /**
     * Lets the first display-rotation change on a rotated tablet pass without reopening the
     * camera; later changes reopen it.
     */
    private boolean orientationInitialized = false;

    // Views
    private RotateImageView flipButton = null;
    private RotateImageView flashButton = null;
    private RotateImageView takePicButton = null;
    private RotateImageView okButton = null;
    private RotateImageView cancelButton = null;

    private View confirmLayout = null;
    private View retakeLayout = null;
    private View saveLayout = null;

    /**
     * True while the live preview is shown; swipes switch effects only while it is true, and the
     * preview view is told of each change.
     */
    private boolean previewing = true;
    private RotateImageView picPreview = null;
    /**
     * Preview-sized bitmap currently in picPreview; recycled when the next capture replaces it.
     */
    private Bitmap lastBitmap = null;

    private EffectController effectController = null;

    private SaveTask saveTask = null;
    /**
     * Smoothed device rotation in degrees, -1 until the first orientation event; fed back into
     * CameraUtils.smoothRotation and added to the sensor orientation of each capture.
     */
    private int deviceRotation = -1;
    /**
     * Device rotation plus the display's rotation, so it may fall outside 0 to 359;
     * OrientationHandler.getDisplayRotation wraps it into that range.
     */
    private int displayRotation = 0;
    private OrientationHandler orientationListener = null;

    private AnimationDrawable shutterAnimation = null;

    /**
     * Clears the shared picture before leaving, so nothing captured on this screen remains in
     * capturedImage after a back press.
     */
    @Override
    public void onBackPressed() {
        capturedImage = null;
        super.onBackPressed();
    }

    /**
     * Order matters: the orientation is requested before the layout is inflated, initPreview
     * creates effectStore and cameraPreview before bindViews and initEffects use them, and
     * effectController must exist before onResume restores preferences into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lockOrientation();
        setContentView(R.layout.camera_main);

        ScreenTracker.getInstance().trackScreen("Camera", this);
        initPreview();
        bindViews();
        initEffects();
        initDisplay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the orientation listener created in bindViews or onResume.
        orientationListener.disable();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Releasing here pairs with openCamera in onResume; preferences are then saved with
        // cameraId and flashModeIndex as they stood.
        releaseCamera();
        savePreferences();
        cameraPreview.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Routes the system result to the callback PermissionHelper registered under this request
        // code, as the OK button's request does; unknown codes are dropped.
        ActivityCompat.OnRequestPermissionsResultCallback cb = PermissionHelper.getInstance().getCallback(requestCode);
        if (cb != null) {
            cb.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        GpuTextures.reset();

        // bindViews already made a listener during onCreate, so this creates one only when none
        // exists and re-enables it after a pause.
        if (orientationListener == null) {
            orientationListener = new OrientationHandler(this);
        }
        orientationListener.enable();

        // Must run before openCamera so the saved camera id and flash index are used.
        restoreCameraSettings();
        restorePreferences();
        cameraPreview.onResume();
        // After onPause the camera is null, so this normally reopens the saved camera; the else
        // branch reapplies flash from the cached parameters.
        if (camera == null) {
            openCamera(cameraId);
        } else {
            loadFlashModes(cameraParameters);
            updateFlashMode();
            refocusForFlash();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads the effect and overlay state that savePreferences wrote, with index 0 and off as
     * first-run defaults.
     */
    private void restorePreferences() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        int effectIndex = prefs.getInt("effectIndex", 0);
        boolean effectOn = prefs.getBoolean("effectOn", false);
        int overlayIndex = prefs.getInt("overlayIndex", 0);
        boolean overlayOn = prefs.getBoolean("overlayOn", false);

        effectController.setEffectIndex(effectIndex);
        effectController.setOverlayIndex(overlayIndex);

        if (effectOn) {
            effectController.setEffectEnabled(false);
        } else {
            effectController.resetEffect();
        }

        if (overlayOn) {
            effectController.setOverlayEnabled(false);
        } else {
            effectController.resetOverlay();
        }
    }

    /**
     * Key names must match restoreCameraSettings and restorePreferences; commit writes
     * synchronously before onPause returns.
     */
    private void savePreferences() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("cameraId", cameraId);
        editor.putInt("flashModeId", flashModeIndex);
        editor.putInt("effectIndex", effectController.getEffectIndex());
        editor.putBoolean("effectOn", effectController.isEffectEnabled());
        editor.putInt("overlayIndex", effectController.getOverlayIndex());
        editor.putBoolean("overlayOn", effectController.isOverlayEnabled());
        editor.commit();

    }

    /**
     * Starts saving in parallel with finishing; SaveTask keeps its own reference to the
     * CapturedImage. The result carries no Intent data: the picture and the effect and overlay
     * names are left in the static fields.
     */
    private void finishWithResult() {
        saveTask = new SaveTask(capturedImage, cameraId);
        AsyncUtils.executeParallel(saveTask);

        Effect effect = effectStore.getCurrentEffect();
        if (effect != null) {
            String name = effect.getName();
            // The "No Effect" entry counts as no effect, so effectName stays null for it.
            if (!name.equals("No Effect")) {
                effectName = name;
            } else {
                effectName = null;
            }
        } else {
            effectName = null;
        }

        OverlayLayer overlay = effectStore.getCurrentOverlay();
        if (overlay != null) {
            overlayName = overlay.getName();
        } else {
            overlayName = null;
        }

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Shows the flash button only when the camera offers some mode besides "off", applies the mode
     * at flashModeIndex with its icon, and refocuses when that mode is "on". With no modes or only
     * "off" the button is hidden and the camera's flash mode is left as is.
     */
    private void updateFlashMode() {
        final View btn = findViewById(R.id.flashToggleBtn);

        if (flashModes != null && flashModes.size() != 0 && !(flashModes.size() == 1 && flashModes.get(0).equals("off"))) {
            Camera.Parameters p = camera.getParameters();
            // stored index may be out of range for this camera
            if (flashModes.size() < flashModeIndex + 1) {
                // For example, index 2 saved on a camera with [off, on, auto] becomes 0 on a
                // camera with [off, auto], since 2 < 2 + 1.
                flashModeIndex = 0;
            }
            p.setFlashMode(flashModes.get(flashModeIndex));
            camera.setParameters(p);
            refocusForFlash();

            // update button icon
            flashButton.setImageResource(flashIcons.get(flashModeIndex));
            btn.setVisibility(View.VISIBLE);
            btn.requestLayout();
        } else {
            btn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * effectStore is created first because PreviewRenderer, initEffects and the capture path all
     * read this same instance.
     */
    private void initPreview() {
        effectStore = new EffectManager(this);
        cameraPreview = findViewById(R.id.cameraPreview);
        cameraPreview.setEGLContextClientVersion(2);
        renderer = new PreviewRenderer(this, effectStore);
        cameraPreview.setRenderer(renderer);
        cameraPreview.setEffectSwitchListener(new SwipeHandler());
        cameraPreview.setFocusListener(new FocusHandler(this));
    }

    private void initDisplay() {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        CameraUtils.getDisplayRotation(this);
    }

    private void bindViews() {
        // camera animation
        ImageView cameraAnim = findViewById(R.id.cameraAnim);
        shutterAnimation = (AnimationDrawable) cameraAnim.getBackground();

        takePicButton = findViewById(R.id.takePic);
        takePicButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Hides the shutter until cancel brings it back, and marks the preview as stopped
                // so swipes no longer change effects.
                takePicButton.setVisibility(View.INVISIBLE);
                previewing = false;
                cameraPreview.setPreviewing(previewing);
                // Stopping before starting makes the shutter animation replay from its first frame
                // even if it is still running.
                shutterAnimation.stop();
                shutterAnimation.start();
                // captureMode 0 makes JpegCallback show the confirm layout; of the four callbacks
                // only JpegCallback does any work.
                captureMode = 0;
                if (camera != null) {
                    camera.takePicture(new ShutterCallback(), new RawCallback(), new PostviewCallback(), new JpegCallback());
                }
            }
        });

        flipButton = findViewById(R.id.cameraFlipBtn);
        // With fewer than two cameras the flip button is hidden.
        if (Camera.getNumberOfCameras() < 2) {
            flipButton.setVisibility(View.INVISIBLE);
        }

        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles camera ids: with 2 cameras, id 1 gives (1 + 1) % 2 = 0; with one camera
                // otherId equals cameraId and nothing happens.
                int otherId = (cameraId + 1) % Camera.getNumberOfCameras();
                if (otherId != cameraId) {
                    cameraId = otherId;
                    switchCamera(cameraId);
                }

            }
        });

        flashButton = findViewById(R.id.flashToggleBtn);
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (camera == null) {
                    return;
                }
                // Steps to the next listed mode and wraps, e.g. index 2 of [off, on, auto] gives
                // (2 + 1) % 3 = 0.
                flashModeIndex = (flashModeIndex + 1) % flashModes.size();
                updateFlashMode();
            }
        });

        // Created here so it exists before onResume, which keeps this instance.
        orientationListener = new OrientationHandler(this);
        orientationListener.enable();

        confirmLayout = findViewById(R.id.confirmLayout);
        picPreview = findViewById(R.id.picPreview);
        cancelButton = findViewById(R.id.confirmCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tablets restart the whole activity; phones return to the live preview in place,
                // releasing the captured picture and restarting the preview that JpegCallback
                // stopped.
                if (DeviceUtils.isTablet(CameraActivity.this)) {
                    reopenActivity();

                } else {
                    takePicButton.setVisibility(View.VISIBLE);
                    confirmLayout.setVisibility(View.INVISIBLE);

                    previewing = true;
                    cameraPreview.setPreviewing(previewing);
                    picPreview.setVisibility(View.INVISIBLE);
                    if (capturedImage != null) {
                        capturedImage.release();
                        capturedImage = null;
                    }
                    if (camera != null) {
                        camera.startPreview();
                    }
                }
            }
        });

        okButton = findViewById(R.id.confirmOk);
        okButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // A fresh request code is taken on each press; finishWithResult runs only when the
                // permission is granted, so a denial leaves the confirm screen up.
                int requestCode = PermissionHelper.getInstance().nextRequestCode();
                PermissionHelper.getInstance().requestPermission(CameraActivity.this, requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionResult(String permission, int result) {
                                if (result == PackageManager.PERMISSION_GRANTED) {
                                    finishWithResult();
                                }
                            }
                        });
            }
        });
    }

    // tablets may rotate, phones stay in portrait
    private void lockOrientation() {
        // A tablet that DeviceUtils.isRotated reports follows the sensor; other tablets are fixed
        // to landscape.
        if (DeviceUtils.isTablet(this)) {
            if (!DeviceUtils.isRotated(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Turns the still preview to the current display rotation, only on API 24 or later on a
     * rotated tablet with an open camera; elsewhere picPreview keeps its orientation.
     */
    private void applyPreviewRotation() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && DeviceUtils.isTablet(this)
                && camera != null && DeviceUtils.isRotated(this)) {
            picPreview.setOrientation(getRotation(), false);
        }
    }

    /**
     * When the flash is "on" and the camera supports auto focus, runs one auto-focus pass on the
     * last tapped area, or on the 10 by 10 rect at (0, 0), which in Camera.Area coordinates (-1000
     * to 1000 on each axis) sits at the frame centre. Needs an open camera.
     */
    private void refocusForFlash() {
        Camera.Parameters p = camera.getParameters();
        if (p.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            if ("on".equals(p.getFlashMode())) {
                Rect rect = focusArea;
                if (rect == null) {
                    rect = new Rect();
                    rect.set(0, 0, 10, 10);
                }
                focusAt(rect);
            }
        }
    }

    /**
     * Creates the indicators for effects and overlays and the controller that ties them to the
     * three buttons; more than 9 effects or overlays throws here during onCreate.
     */
    private void initEffects() {
        RotateImageView effectBtn = findViewById(R.id.cameraEffectBtn);
        RotateImageView clearBtn = findViewById(R.id.effectAndOverlayClearBtn);
        RotateImageView overlayBtn = findViewById(R.id.cameraOverlayBtn);

        int effectNum = effectStore.getEffectCount();
        if (effectNum > 9) {
            throw new RuntimeException("Only total 9 effects can be added");
        }
        LinearLayout effectIndicatorLayout = findViewById(R.id.effectIndicatorLayout);
        EffectIndicator effectIndicator = new EffectIndicator(this, effectIndicatorLayout, effectNum, effectStore);
        int overlayNumber = effectStore.getOverlayCount();
        if (overlayNumber > 9) {
            throw new RuntimeException("Only total 9 overlays can be added");
        }

        LinearLayout overlayIndicatorLayout = findViewById(R.id.overlayIndicatorLayout);
        OverlayIndicator overlayIndicator = new OverlayIndicator(this, overlayIndicatorLayout, overlayNumber, effectStore);

        effectController = new EffectController(effectBtn, overlayBtn, clearBtn, effectIndicator, overlayIndicator);
    }

    /**
     * Stops the preview and clears the error callback before release, then always detaches the
     * camera from the preview view, even when none was open. Package-visible for CameraSwitchStep.
     */
    final void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setErrorCallback(null);

            camera.release();
            camera = null;
        }
        cameraPreview.setCamera(null, 0);
    }

    private void restoreCameraSettings() {
        SharedPreferences info = getPreferences(MODE_PRIVATE);
        cameraId = info.getInt("cameraId", 0);
        flashModeIndex = info.getInt("flashModeId", 0);
    }

    /**
     * Covers the preview with the dark layer and spinner, then starts a CameraSwitcher thread that
     * posts the release and reopen back to the UI thread; HideViewsRunnable removes the cover 500
     * ms after the reopen. Also used on rotated tablets to reopen the same camera.
     */
    private void switchCamera(int id) {
        ImageView darkLayer = findViewById(R.id.cameraDarkLayer);
        darkLayer.setVisibility(View.VISIBLE);

        ProgressBar progressBar = findViewById(R.id.cameraProgressBar);
        progressBar.setVisibility(View.VISIBLE);

        CameraSwitcher switcher = new CameraSwitcher(this, id, darkLayer, progressBar);
        new Thread(switcher).start();
    }

    /**
     * Opens the camera, tells the renderer and preview its id, caches its parameters and sets up
     * flash before CameraUtils.configureCamera. Any exception shows a toast and skips the
     * remaining steps; if Camera.open itself throws, the camera field is not assigned.
     */
    void openCamera(int id) {
        try {
            camera = Camera.open(id);
            cameraId = id;
            renderer.setCameraId(id);
            cameraPreview.setCamera(camera, id);
            cameraParameters = camera.getParameters();

            loadFlashModes(cameraParameters);
            updateFlashMode();
            refocusForFlash();

            camera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                }
            });

            CameraUtils.configureCamera(this, id, camera);

        } catch (Exception ex) {
            Toast.makeText(this, R.string.no_camera_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets one focus area at weight 1000, the top of Camera.Area's 1 to 1000 range, switches to
     * auto focus and starts one pass; the completion callback is empty and any exception from
     * autoFocus is swallowed.
     */
    private void focusAt(Rect rect) {
        List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
        focusAreas.add(new Camera.Area(rect, 1000));

        Camera.Parameters p = camera.getParameters();
        p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        p.setFocusAreas(focusAreas);
        camera.setParameters(p);
        try {
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                }
            });
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Keeps only "off", "on" and "auto", in the order the camera lists them, each with a matching
     * icon; other modes are skipped, so the lists can be empty even when modes are reported. No
     * reported modes sets both lists to null.
     */
    private void loadFlashModes(Camera.Parameters params) {
        List<String> modes = params.getSupportedFlashModes();
        if (modes != null && modes.size() > 0) {
            flashModes = new ArrayList<String>();
            flashIcons = new ArrayList<Integer>();

            for (String modeName : modes) {
                if (modeName.equals("off")) {
                    flashModes.add("off");
                    flashIcons.add(R.drawable.camera_flash_off);
                } else if (modeName.equals("on")) {
                    flashModes.add("on");
                    flashIcons.add(R.drawable.camera_flash_on);
                } else if (modeName.equals("auto")) {
                    flashModes.add("auto");
                    flashIcons.add(R.drawable.camera_flash_auto);
                }
            }
        } else {
            flashModes = null;
            flashIcons = null;
        }
    }

    // Restarts this activity without a transition animation.
    public void reopenActivity() {
        // Hides the GL preview before the restart; FLAG_ACTIVITY_FORWARD_RESULT passes this
        // activity's result target to the new instance, so the caller still receives its result.
        cameraPreview.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        startActivity(intent);
        finish();
    }

    public void setFocusArea(Rect rect) {
        focusArea = rect;
    }

    /**
     * Returns the display rotation from CameraUtils.
     */
    public int getRotation() {
        return CameraUtils.getDisplayRotation(this);
    }


    // Listeners

    private class SwipeHandler implements CameraPreview.EffectSwitchListener {

        /**
         * Maps a swipe to next or previous in screen terms: at 0 a right-to-left swipe (e1 x
         * greater than e2 x) is next, at 180 the opposite, at 90 and 270 the y axis decides, and
         * any other value leaves next false. Effect and overlay step together, and nothing happens
         * while a still is shown.
         */
        @Override
        public void onSwipe(MotionEvent e1, MotionEvent e2) {
            if (previewing) {
                boolean next = false;
                int displayRotation = orientationListener.getDisplayRotation();
                if (displayRotation == 0) {
                    next = e1.getX() > e2.getX();
                } else if (displayRotation == 180) {
                    next = e1.getX() < e2.getX();
                } else if (displayRotation == 90) {
                    next = e1.getY() < e2.getY();
                } else if (displayRotation == 270) {
                    next = e1.getY() > e2.getY();
                }
                effectController.cycleEffect(next);
                effectController.cycleOverlay(next);
            }
        }
    }

    /**
     * Holds the activity only through a WeakReference. focusLocked keeps a delayed hide from
     * hiding an indicator that a newer tap has shown.
     */
    private static class FocusHandler implements CameraPreview.FocusListener {
        Handler handler = new Handler();
        private volatile boolean focusLocked = false;

        WeakReference<CameraActivity> activityRef = null;

        public FocusHandler(CameraActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFocusFailure(Rect uiRect, Rect camRect) {
            ImageView view = activityRef.get().findViewById(R.id.focusIndicator);
            view.setImageResource(R.drawable.camera_focus_err);
            focusLocked = false;
            hideIndicator(view);
        }

        @Override
        public void onFocusStart(Rect uiRect, Rect camRect) {
            ImageView view = activityRef.get().findViewById(R.id.focusIndicator);
            view.setImageResource(R.drawable.camera_focus);
            // Centres the indicator on the tap: a 100 px wide indicator tapped at x 500 is placed
            // at 450.
            view.setX(uiRect.left - view.getWidth() / 2);
            view.setY(uiRect.top - view.getHeight() / 2);
            view.setVisibility(View.VISIBLE);
            focusLocked = true;
            // The camera-space rect is kept for refocusForFlash.
            activityRef.get().setFocusArea(camRect);
        }

        @Override
        public void onFocusSuccess(Rect uiRect, Rect camRect) {
            ImageView view = activityRef.get().findViewById(R.id.focusIndicator);
            view.setImageResource(R.drawable.camera_focus_on);
            focusLocked = false;
            hideIndicator(view);
        }

        /**
         * Hides the indicator 500 ms later unless a new focus started meanwhile: success at 0 ms
         * and a new tap at 300 ms sets focusLocked, so the hide at 500 ms is skipped.
         */
        private void hideIndicator(final ImageView indicator) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!focusLocked) {
                        indicator.setVisibility(View.INVISIBLE);
                    }
                }
            }, 500);
        }
    }

    private class OrientationHandler extends OrientationEventListener {

        public OrientationHandler(Context context) {
            super(context);
        }

        /**
         * Only phones rotate the individual buttons; tablet layouts are left as they are.
         */
        private void applyRotation(int rotation) {
            if (!DeviceUtils.isTablet(CameraActivity.this)) {
                takePicButton.setDegree(rotation);
                flipButton.setDegree(rotation);
                flashButton.setDegree(rotation);
                effectController.applyRotation(rotation);
                cancelButton.setDegree(rotation);
                okButton.setDegree(rotation);
            }
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // OrientationEventListener reports ORIENTATION_UNKNOWN when the device lies flat; such
            // events are ignored so the last rotation stands.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // Smoothing uses the previous value, which is -1 before the first event.
            deviceRotation = CameraUtils.smoothRotation(orientation, deviceRotation);
            int displayRotation = deviceRotation + CameraUtils.getDisplayRotation(CameraActivity.this);

            // Work happens only when the combined rotation changes; on a rotated tablet every
            // change after the first reopens the current camera through switchCamera.
            if (CameraActivity.this.displayRotation != displayRotation) {
                CameraActivity.this.displayRotation = displayRotation;
                applyRotation(CameraActivity.this.displayRotation);
                if (DeviceUtils.isTablet(CameraActivity.this) && DeviceUtils.isRotated(CameraActivity.this)) {
                    if (orientationInitialized) {
                        switchCamera(cameraId);
                    } else {
                        orientationInitialized = true;
                    }
                }
            }
        }

        /**
         * Wraps the outer displayRotation into 0 to 359, e.g. 450 gives 90 and -90 gives -90 + 360
         * = 270.
         */
        public int getDisplayRotation() {
            return displayRotation >= 0 ? displayRotation % 360 : displayRotation % 360 + 360;
        }
    }


    /**
     * Runs effect processing on the full captured bitmap off the UI thread, then releases it and
     * marks it saved. It works on the CapturedImage passed in, so later changes to the static
     * field don't affect it; it returns null.
     */
    private class SaveTask extends AsyncTask<Void, Void, File> {
        private CapturedImage image = null;
        private int cameraId = -1;

        public SaveTask(CapturedImage capturedImage, int id) {
            image = capturedImage;
            cameraId = id;
        }

        @Override
        protected File doInBackground(Void... voids) {
            if (image != null && image.getBitmap() != null) {
                image.load();
                effectStore.processBitmap(image.getBitmap(), cameraId);
                image.release();
                image.setSaved(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled(File file) {
            super.onCancelled(file);
        }
    }

    /**
     * These three callbacks do nothing; the picture is handled in JpegCallback.
     */
    private final class ShutterCallback implements Camera.ShutterCallback {

        @Override
        public void onShutter() {

        }
    }

    private final class RawCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] rawPixels, android.hardware.Camera camera) {
        }
    }

    private final class PostviewCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
        }
    }


    private final class JpegCallback implements Camera.PictureCallback {
        public JpegCallback() {

        }

        /**
         * Builds two images from one JPEG: a preview-sized copy with the current effect, shown in
         * picPreview, and the full bitmap kept in capturedImage with its rotation for SaveTask.
         */
        @Override
        public void onPictureTaken(byte[] jpegData, android.hardware.Camera camera) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);

            // mirror pictures from the front camera
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Tablets and phones pass different flip arguments to CameraUtils.flip.
                if (DeviceUtils.isTablet(CameraActivity.this)) {
                    bitmap = CameraUtils.flip(bitmap, true, false);
                } else {
                    bitmap = CameraUtils.flip(bitmap, false, true);
                }
            }

            // Stops the preview so the still replaces it; the phone cancel path restarts it.
            CameraActivity.this.camera.stopPreview();
            int w = cameraPreview.getWidth(), h = cameraPreview.getHeight();

            // Fits inside the preview keeping aspect: a 4000 by 3000 picture in a 1080 by 1920
            // view gives scale min(0.27, 0.64) = 0.27 and a 1080 by 810 copy.
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            Bitmap resized = BitmapUtils.scaleBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));

            // A landscape picture is turned by the sensor orientation for display; portrait
            // pictures are shown as decoded.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                resized = CameraUtils.rotate(resized, cameraInfo.orientation);
            }

            effectStore.processBitmap(resized, cameraId);
            picPreview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            picPreview.setImageBitmap(resized);
            picPreview.setVisibility(View.VISIBLE);

            applyPreviewRotation();

            // The previous preview copy is recycled only after picPreview shows the new one.
            if (lastBitmap != null) {
                lastBitmap.recycle();
            }
            lastBitmap = resized;

            if (captureMode == 0) {
                confirmLayout.setVisibility(View.VISIBLE);
            } else if (captureMode == 1) {
                retakeLayout.setVisibility(View.VISIBLE);
            } else {
                saveLayout.setVisibility(View.VISIBLE);
            }

            // Stored rotation is the sensor orientation, for landscape pictures only, plus the
            // device rotation: sensor 90 and device 0 give (90 + 0) % 360 = 90 for
            // normalizeRotation, while a portrait picture uses just deviceRotation.
            int sensorOrientation = (bitmap.getWidth() > bitmap.getHeight()) ? cameraInfo.orientation : 0;
            capturedImage = new CapturedImage(bitmap,
                    CameraUtils.normalizeRotation((sensorOrientation + deviceRotation) % 360));
            capturedImage.load();
        }
    }
}
