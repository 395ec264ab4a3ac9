/*
 * Implements the GLSurfaceView renderer for the camera preview. onSurfaceCreated builds the
 * GlProcessor, and onSurfaceChanged sizes the viewport, the processor and an offscreen
 * FrameSurface. onDrawFrame latches the newest camera frame, fills one reused RenderRequest with
 * the frame's texture, transform and sizes, and hands it to EffectManager.applyEffect. The frame
 * texture and its size are shared with other threads through setPreviewTexture, so both that
 * method and onDrawFrame lock the renderer. The SurfaceListener is called after the renderer's own
 * setup for each surface event.
 */
package com.calridor.camera;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import lib.imaging.gl.FrameSurface;
import lib.imaging.gl.GlProcessor;

import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws each camera frame through the current effect and overlay of the EffectManager. Runs on
 * CameraPreview's GL thread; setPreviewTexture may come from another thread.
 */
public class PreviewRenderer implements GLSurfaceView.Renderer {

    /**
     * Hears of the GL surface, on the GL thread, after the renderer has set itself up for it.
     */
    public interface SurfaceListener {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);
    }

    /**
     * Held weakly so that the renderer does not keep the activity from being collected.
     */
    private final WeakReference<CameraActivity> activityRef;
    private final EffectManager effectManager;
    private SurfaceListener surfaceListener;

    private GlProcessor processor;
    private FrameSurface surface;
    /**
     * A single request, reused for every frame and filled anew by init in onDrawFrame.
     */
    private final RenderRequest request = new RenderRequest();
    /**
     * 4x4 matrix that SurfaceTexture.getTransformMatrix fills for each frame.
     */
    private final float[] texMatrix = new float[16];
    private int surfaceWidth;
    private int surfaceHeight;

    private FrameTexture frameTexture;
    private int previewWidth;
    private int previewHeight;
    /** True when the camera's display orientation turns the frames by 90 or 270 degrees. */
    private boolean previewTurned;

    public PreviewRenderer(CameraActivity activity, EffectManager effectManager) {
        activityRef = new WeakReference<>(activity);
        this.effectManager = effectManager;
    }

    /**
     * The texture transform turns the frames as CameraUtils.configureCamera set the camera, so
     * the effect's aspect compensation needs the turned frame size.
     */
    public void setCameraId(int cameraId) {
        // A display orientation of 90 or 270 leaves a remainder mod 180: 270 % 180 = 90, so the
        // preview is turned, while 180 % 180 = 0, so it is not.
        previewTurned = CameraUtils.getDisplayOrientation(activityRef.get(), cameraId) % 180 != 0;
    }

    public void setSurfaceListener(SurfaceListener surfaceListener) {
        this.surfaceListener = surfaceListener;
    }

    /**
     * The camera's frames and their size; (null, 0, 0) stops drawing and frees the overlays'
     * textures (on the GL thread).
     */
    public synchronized void setPreviewTexture(FrameTexture frameTexture, int width, int height) {
        this.frameTexture = frameTexture;
        previewWidth = width;
        previewHeight = height;
        if (frameTexture == null) {
            effectManager.releaseOverlays();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        processor = new GlProcessor(activityRef.get());
        // surfaceListener must be set before the GL surface is created, because it is called here
        // without a null check.
        surfaceListener.onSurfaceCreated(gl, config);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        processor.setSize(width, height);
        // A size change replaces the offscreen surface, and the old one is released first so that
        // its GL resources are freed.
        if (surface != null) {
            surface.release();
        }
        surface = new FrameSurface();
        surface.create(width, height);
        effectManager.onSurfaceChanged(width, height);
        surfaceListener.onSurfaceChanged(gl, width, height);
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Until a frame texture is set and the EffectManager reports that it is ready, the screen
        // is only cleared and nothing is drawn.
        if (frameTexture == null || !effectManager.isReady()) {
            return;
        }
        SurfaceTexture surfaceTexture = frameTexture.getSurfaceTexture();
        // Latches the newest camera frame into the external texture on this GL thread; the
        // transform read next belongs to that frame.
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);

        request.init(surface, frameTexture.getTextureId(), true, processor);
        request.setTexMatrix(FloatBuffer.wrap(texMatrix));
        // A turned preview swaps width and height: a 1280x720 preview at 90 degrees is given as
        // 720x1280.
        if (previewTurned) {
            request.setInputSize(previewHeight, previewWidth);
        } else {
            request.setInputSize(previewWidth, previewHeight);
        }
        request.setOutputSize(surfaceWidth, surfaceHeight);
        effectManager.applyEffect(request);
    }
}
