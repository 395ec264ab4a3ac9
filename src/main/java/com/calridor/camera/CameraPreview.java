/*
 * Shows the camera preview through OpenGL and turns touches into focus and swipe callbacks. The
 * camera streams into a FrameTexture whose SurfaceTexture calls onFrameAvailable, which asks for a
 * redraw, because the view renders only when dirty. The PreviewRenderer's surface callbacks drive
 * the lifecycle. Surface creation makes the FrameTexture on the GL thread, and each surface change
 * reruns restartPreview, which picks picture and preview sizes, points the camera at the texture
 * and hands the texture with its size to the renderer. setCamera may come before or after the
 * surface exists, and restartPreview does nothing until both a camera and a texture are present.
 */
package com.calridor.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.calridor.express.CalridorExpressApplication;
import com.calridor.utilities.Logger;

import lib.imaging.gl.GpuTextures;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraPreview extends GLSurfaceView implements SurfaceTexture.OnFrameAvailableListener {

    public interface EffectSwitchListener {
        void onSwipe(MotionEvent initial, MotionEvent current);
    }

    public interface FocusListener {
        void onFocusSuccess(Rect focusRect, Rect meteringRect);

        void onFocusFailure(Rect focusRect, Rect meteringRect);

        void onFocusStart(Rect focusRect, Rect meteringRect);
    }

    /**
     * Taps on a view with a live preview start an autofocus on the touched area, and flings go to
     * the effect switch listener.
     */
    class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Tap focus needs a camera, a running preview and FOCUS_MODE_AUTO support; the tap is
            // consumed either way.
            if (camera != null && camera.getParameters() != null && previewing && camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO))
            {
                float touch_x = e.getX();
                float touch_y = e.getY();
                float touch_major = e.getTouchMajor();
                float touch_minor = e.getTouchMinor();

                // The rectangle spans the finger's contact ellipse, touchMajor wide and touchMinor
                // tall, centred on the touch point.
                final Rect rect = new Rect((int)(touch_x - touch_major / 2.0f), (int)(touch_y - touch_minor / 2.0f), (int)(touch_x + touch_major / 2.0f), (int)(touch_y + touch_minor / 2.0f));
                // Map the touch rectangle into the camera's -1000..1000 area coordinates
                Rect meteringRect = new Rect();
                // Example on a 1000x2000 view: left 250 maps to 250*2000/1000-1000 = -500, and top
                // 1000 maps to 1000*2000/2000-1000 = 0; integer division truncates each edge.
                meteringRect.set(rect.left * 2000 / getWidth() - 1000, rect.top * 2000 / getHeight() - 1000, rect.right * 2000 / getWidth() - 1000, rect.bottom * 2000 / getHeight() - 1000);

                // The listener hears of the start before focusAt runs; the outcome arrives later
                // through onFocusSuccess or onFocusFailure.
                focusListener.onFocusStart(rect, meteringRect);
                focusAt(rect, meteringRect);

                return true;
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
            // Fling velocities are dropped, and only the first down event and the final event are
            // passed on.
            effectSwitchListener.onSwipe(e1, e2);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets GestureDetector keep tracking the gesture, so flings
            // and confirmed taps are reported.
            return true;
        }
    }

    /**
     * Set by setCamera and cleared by releaseCamera; this view never opens or releases the camera
     * itself and only drops the reference.
     */
    private Camera camera;

    private int cameraId;
    /**
     * Tap focus is ignored while this is false.
     */
    private boolean previewing = true;
    private final GestureDetectorCompat gestureDetector;
    private EffectSwitchListener effectSwitchListener;
    private FocusListener focusListener;
    /**
     * Size the camera streams at; its width and height go to the renderer, in an order that
     * depends on the device.
     */
    private Camera.Size previewSize;
    /**
     * Created on the GL thread in onSurfaceCreated and released there through releaseCamera; while
     * it is null, restartPreview does nothing.
     */
    private FrameTexture frameTexture;
    /**
     * Must hold a PreviewRenderer, because setRenderer casts to it.
     */
    private WeakReference<PreviewRenderer> rendererRef;

    /**
     * Largest texture side the GPU allows, read right after the FrameTexture is created; it caps
     * the picture size in configurePreview.
     */
    private int maxTextureSize;

    /**
     * Width over height used by onMeasure, honoured only while aspectRatioSet is true; both are
     * reset on pause and when a new camera is set.
     */
    private double aspectRatio = 0.0;
    private boolean aspectRatioSet = false;

    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Passes the change to GLSurfaceView only when the device reports that system feature and a
     * camera is set; otherwise the change is ignored here.
     */
    public void onConfigurationChanged (Configuration newConfig) {
        if (getContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
            if (camera != null) {
                super.onConfigurationChanged(newConfig);
            }
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May be called on any thread; requestRender queues one draw, and in dirty mode that is
        // what shows each new camera frame.
        requestRender();
    }

    /**
     * Fits the largest box of the stored ratio inside the given size, reading the ratio as long
     * side over short side in both orientations. Portrait 1080x1920 with ratio 1.333: height 1920
     * exceeds 1080*1.333 = 1440, so the view becomes 1080x1440. Landscape 1920x1080 gives
     * 1440x1080. The result is imposed as EXACTLY, whatever mode the parent used.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int maxWidth = widthSize;
        int maxHeight = heightSize;

        if (aspectRatioSet) {
            final int paddingWidth = getPaddingLeft() + getPaddingRight();
            final int paddingHeight = getPaddingTop() + getPaddingBottom();

            maxWidth -= paddingWidth;
            maxHeight -= paddingHeight;

            // In landscape the long and short sides are swapped in, so one comparison covers both
            // orientations.
            final boolean useHeight = maxWidth > maxHeight;
            int height = useHeight ? maxWidth : maxHeight;
            int width = useHeight ? maxHeight : maxWidth;

            if (height > width * aspectRatio) {
                height = (int) (width * aspectRatio);
            } else {
                width = (int) (height / aspectRatio);
            }

            final int baseSize = useHeight ? width : height;
            final int adjustedSize = useHeight ? height : width;

            maxWidth = adjustedSize + paddingWidth;
            maxHeight = baseSize + paddingHeight;
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the ratio lets the next configurePreview post a fresh one from the new preview
        // size.
        aspectRatioSet = false;
        aspectRatio = 0.0;
        releaseCamera();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // dispatchTouchEvent hands each event to the gesture detector.
        return super.onTouchEvent(event);
    }

    /**
     * Marks the ratio as set even when it is unchanged, which stops configurePreview from
     * replacing it; a layout is requested only on a real change.
     */
    public void setAspectRatio(double aspectRatio) {
        aspectRatioSet = true;
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public void setEffectSwitchListener(EffectSwitchListener effectSwitchListener) {
        this.effectSwitchListener = effectSwitchListener;
    }

    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public void setPreviewing(boolean previewing) {
        this.previewing = previewing;
    }

    /**
     * The renderer must be a PreviewRenderer. Its surface callbacks run on the GL thread: creation
     * builds the FrameTexture, which needs a live context, and each size change restarts the
     * preview against that texture.
     */
    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        rendererRef = new WeakReference<>((PreviewRenderer) renderer);
        rendererRef.get().setSurfaceListener(new PreviewRenderer.SurfaceListener() {
            @Override
            public void onSurfaceChanged(GL10 gl, int w, int h) {
                restartPreview();
            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                frameTexture = createFrameTexture();
                maxTextureSize = GpuTextures.getInstance().getMaxTextureSize();
            }
        });
        // Render mode can only be set after setRenderer; with WHEN_DIRTY, frames are drawn only on
        // requestRender, which onFrameAvailable issues.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        // Because camera is now null, setCamera must be called again before a later surface can
        // show a preview.
        releaseCamera();
    }

    /**
     * Synchronized because it runs both on the GL thread from onSurfaceChanged and on the caller's
     * thread from setCamera. Stopping, rebinding and restarting applies the sizes that
     * configurePreview set. Any exception is logged and ends the restart.
     */
    private synchronized void restartPreview() {
        WindowManager wm = (WindowManager) CalridorExpressApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // The display rotation is read up front but used only on devices reporting that system
        // feature.
        int orientation = wm.getDefaultDisplay().getOrientation();
        if (frameTexture != null && camera != null) {
            try {
                configurePreview();
                camera.stopPreview();
                camera.setPreviewTexture(frameTexture.getSurfaceTexture());
                camera.startPreview();

                // On such devices the renderer gets width first only when the configuration
                // reports hardKeyboardHidden as YES and the display is turned 90 or 270 degrees;
                // otherwise it gets height first. Other devices always get width first.
                if (getContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
                    if (isHardKeyboardHidden()) {
                        rendererRef.get().setPreviewTexture(frameTexture, previewSize.height, previewSize.width);
                    } else {
                        if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
                            rendererRef.get().setPreviewTexture(frameTexture, previewSize.height, previewSize.width);
                        } else {
                            rendererRef.get().setPreviewTexture(frameTexture, previewSize.width, previewSize.height);
                        }
                    }

                } else {
                    rendererRef.get().setPreviewTexture(frameTexture, previewSize.width, previewSize.height);
                }

            } catch (Exception e) {
                Logger.debug(new Object[]{e.getMessage()});
            }
        }
    }

    /**
     * Frees the texture through queueEvent, on the GL thread whose context owns it, and clears the
     * renderer's texture before releasing it. The camera reference is cleared at once on the
     * calling thread.
     */
    private void releaseCamera() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                rendererRef.get().setPreviewTexture(null, 0, 0);
                if (frameTexture != null) {
                    frameTexture.release();
                    frameTexture = null;
                }
            }
        });
        camera = null;
    }

    private boolean isHardKeyboardHidden() {
        Configuration config = getResources().getConfiguration();
        return config.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_YES;
    }

    /**
     * Chooses a picture size near the display's shape, then the preview size whose shape is
     * closest to that picture, and applies both. On a 1080x1920 portrait display the target is
     * 0.5625, which a 1920x1080 size matches because sizes are compared as height over width. The
     * back camera needs a size at least 1080 tall, the front camera only a fifth of that, 216. If
     * no picture size fits, the parameters are left alone and previewSize keeps its old value.
     */
    private void configurePreview() {
        final Camera.Parameters parameters = camera.getParameters();

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        float ratio = (float) size.x / size.y;

        int width = size.x;
        if (CameraUtils.isFrontCamera(cameraId)) {
            width = size.x / 5;
        }

        int pictureIndex = findPreviewSize(parameters.getSupportedPictureSizes(), ratio, width, maxTextureSize);
        if (pictureIndex >= 0) {
            Camera.Size pictureSize = parameters.getSupportedPictureSizes().get(pictureIndex);
            float pictureRatio = ((float) pictureSize.height) / pictureSize.width;
            parameters.setPictureSize(pictureSize.width, pictureSize.height);

            int previewIndex = findClosestSize(parameters.getSupportedPreviewSizes(), pictureRatio, width);
            previewSize = parameters.getSupportedPreviewSizes().get(previewIndex);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);
        }

        // setAspectRatio requests a layout, which belongs on the main thread, while this may run
        // on the GL thread, so the post moves it there. It reads the preview size stored in these
        // parameters, unless a ratio was set in the meantime.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!aspectRatioSet) {
                    Camera.Size previewSize = parameters.getPreviewSize();
                    setAspectRatio((double) previewSize.width / previewSize.height);
                }
            }
        });
    }

    /**
     * Must run before setRenderer, because GLSurfaceView takes the client version only at that
     * point; both constructors call it.
     */
    protected void initGl() {
        setEGLContextClientVersion(2);
    }

    /**
     * Resets the ratio so that the new camera's preview shape is applied, and takes the camera's
     * current preview size as a start. With no surface yet, restartPreview does nothing and
     * onSurfaceChanged starts the preview later. A null camera only updates the id.
     */
    public void setCamera(Camera camera, int cameraId) {
        this.camera = camera;
        aspectRatioSet = false;
        this.cameraId = cameraId;
        if (camera != null) {
            previewSize = this.camera.getParameters().getPreviewSize();
            restartPreview();
            requestRender();
        }
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetectorCompat(context, new GestureHandler());
        initGl();
    }

    public CameraPreview(Context context) {
        super(context);
        gestureDetector = new GestureDetectorCompat(context, new GestureHandler());
        initGl();
    }

    /**
     * The superclass sees every event first, but the value returned to the parent is the gesture
     * detector's.
     */
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        super.dispatchTouchEvent(motionEvent);
        return gestureDetector.onTouchEvent(motionEvent);
    }

    /**
     * An override must still register this view as the frame listener, or, in dirty mode, no new
     * frame is drawn.
     */
    protected FrameTexture createFrameTexture() {
        FrameTexture frameTexture = new FrameTexture();
        frameTexture.getSurfaceTexture().setOnFrameAvailableListener(this);
        return frameTexture;
    }

    /**
     * Returns the index of the size whose height over width is closest to ratio, or -1 for an
     * empty list. minDiff starts at 100, above any real ratio gap, so the first size takes the
     * lead.
     */
    private int findClosestSize(List<Camera.Size> sizes, float ratio, int maxValue) {
        float minDiff = 100;
        int index = -1;
        int height = -1;
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            float sizeDiff = Math.abs((float) size.height / size.width - ratio);
            if (sizeDiff < minDiff || (sizeDiff == minDiff && height < size.height) && size.height <= maxValue) {
                minDiff = sizeDiff;
                index = i;
                height = size.height;
            }
        }

        return index;
    }

    /**
     * Only sizes with both sides at most maxValue and a height of at least minValue qualify; among
     * them the closest ratio wins, and a tie goes to the greater height. Returns -1 when none
     * qualify.
     */
    private int findPreviewSize(List<Camera.Size> sizes, float ratio, int minValue, int maxValue) {
        float minDiff = 100;
        int index = -1;
        int height = -1;
        for (int i = 0; i < sizes.size(); i++) {
            Camera.Size size = sizes.get(i);
            float sizeDiff = Math.abs((float) size.height / size.width - ratio);
            if ((size.width <= maxValue && size.height <= maxValue && size.height >= minValue) && (sizeDiff < minDiff || (sizeDiff == minDiff && height < size.height))) {
                minDiff = sizeDiff;
                index = i;
                height = size.height;
            }
        }

        return index;
    }

    /**
     * Returns early, with no autofocus, when the camera accepts no focus areas. The single area
     * gets the maximum weight of 1000.
     */
    private void focusAt(final Rect rect, final Rect meteringRect) {
        final Camera.Parameters focusParameters = camera.getParameters();

        if (focusParameters.getMaxNumFocusAreas() == 0) {
            return;
        }

        ArrayList<Camera.Area> areas = new ArrayList<>();
        areas.add(new Camera.Area(meteringRect, 1000));


        try {
            focusParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            focusParameters.setFocusAreas(areas);
            camera.setParameters(focusParameters);
            // The callback reports the outcome with the same rectangles that onFocusStart
            // received.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    if (success) {
                        focusListener.onFocusSuccess(rect, meteringRect);
                    } else {
                        focusListener.onFocusFailure(rect, meteringRect);
                    }
                }
            });
        }
        catch (Exception e) {
            // A camera that is busy or released ends the focus that onFocusStart began.
            focusListener.onFocusFailure(rect, meteringRect);
        }
    }
}
