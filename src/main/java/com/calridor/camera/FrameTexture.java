/*
 * Creates one GL texture name, sets it up as an external OES texture with linear filtering and
 * edge clamping, and wraps it in a SurfaceTexture that a camera can stream frames into. Readers
 * sample it through getTextureId after SurfaceTexture.updateTexImage. release must run with the
 * same GL context current, because it frees both the wrapper and the texture name.
 */
package com.calridor.camera;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * The camera's frames as an external GL texture. Made and released on the GL thread, with its
 * context current.
 */
public class FrameTexture {
    private final int textureId;
    private final SurfaceTexture surfaceTexture;

    public FrameTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        // Camera frames need the GL_TEXTURE_EXTERNAL_OES target rather than GL_TEXTURE_2D, and the
        // parameters below apply to whatever is bound to that target.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        surfaceTexture = new SurfaceTexture(textureId);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    public void release() {
        surfaceTexture.release();
        GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
    }
}
