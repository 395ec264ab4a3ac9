/*
 * Carries one render job through Effect.render and OverlayLayer.apply: the source texture, the
 * target surface, the processor, sizes stored as width then height, the rotation and flags.
 */
package com.calridor.camera;

import lib.imaging.gl.FrameSurface;
import lib.imaging.gl.GlProcessor;

import java.nio.FloatBuffer;

public class RenderRequest {
    public FrameSurface target;
    public GlProcessor processor;
    public FloatBuffer texMatrix;
    public int textureId;
    
    public int [] inputSize = new int[2];
    public int [] outputSize = new int[2];
    public int rotation = 0;
    
    /**
     * Set by applyEffect before each stage; together with usePreviewSource it decides whether the
     * final stage draws straight into the bound framebuffer.
     */
    public boolean lastPass = false;
    public boolean usePreviewSource;
    
    public void init(FrameSurface fbo, int texId, boolean usePreviewSource, GlProcessor processor) {
        this.target = fbo;
        this.textureId = texId;
        this.usePreviewSource = usePreviewSource;
        this.processor = processor;
    }
    
    public void setInputSize(int w, int h) {
        inputSize[0] = w;
        inputSize[1] = h;
    }
    
    public void setOutputSize(int w, int h) {
        outputSize[0] = w;
        outputSize[1] = h;
    }

    public void setLastPass(boolean lastPass) {
        this.lastPass = lastPass;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
    
    public void setTexMatrix(FloatBuffer texMatrix) {
        this.texMatrix = texMatrix;
    }
}
