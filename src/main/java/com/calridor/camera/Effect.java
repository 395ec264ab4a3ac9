/*
 * Loads one multi-pass GPU effect from a pack file and runs its passes in order over a texture.
 * Each pass reads the previous pass's output. Every pass except a final on-screen one writes into
 * the next framebuffer of the request's target surface, so the passes ping-pong through it. A
 * PassState shared by the passes lets a pass draw by itself or hand over its own output texture.
 */
package com.calridor.camera;

import android.content.Context;
import android.opengl.GLES20;

import com.calridor.utilities.StorageUtils;
import lib.imaging.errors.PackException;
import lib.imaging.filter.EffectPass;
import lib.imaging.filter.PassState;
import lib.imaging.gl.RenderTarget;
import lib.imaging.packs.PackReader;
import lib.imaging.packs.effect.EffectParser;

import java.io.IOException;

public class Effect {
    /**
     * Null when reading the pack failed; load errors are only printed.
     */
    private EffectPass[] passes = null;
    private String name = null;

    public Effect(Context context, String assetPath) {
        try {
            EffectParser.ParsedEffect result = PackReader.readEffect(StorageUtils.openPath(context, assetPath));
            passes = result.passes;
            name = result.name;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackException e) {
            e.printStackTrace();
        }
    }

    public void render(RenderRequest request, PassState passState) {
        int numPasses = passes.length;
        int curTexture = request.textureId;
        int nextTexture = -1;
        passState.reset();
        for (int i = 0; i < numPasses; i++) {
            // The first and last flags apply only to preview rendering, so a still image never
            // gets texture-matrix or aspect handling and every pass ends in a framebuffer.
            boolean isFirstPass = i == 0 && request.usePreviewSource;
            boolean isLastPass = i >= numPasses - 1 && request.usePreviewSource && request.lastPass;

            float scaleX = 1.0f;
            float scaleY = 1.0f;
            RenderTarget fbo = null;

            // The current target is recorded before nextTarget advances the surface.
            passState.setTarget(request.target.getCurrentTarget());

            if (!isLastPass) {
                fbo = request.target.nextTarget();
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.getFramebufferId());
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, fbo.getTextureId(), 0);
                // An incomplete framebuffer ends the whole render and skips the remaining passes.
                if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                    return;
                }
            }

            EffectPass pass = passes[i];
            pass.begin(request.processor, passState, isFirstPass);

            // Example: a 1280x720 input drawn to 1080x1920 gives ratios 1.78 and 0.5625, so scaleX
            // = 720*1080 / (1280*1920) = 0.316 and scaleY stays 1.
            if (isFirstPass) {
                float inputRatio = (float)request.inputSize[0] / request.inputSize[1];
                float outputRatio = (float)request.outputSize[0] / request.outputSize[1];

                // Compensate for differing input and output aspect ratios
                if (outputRatio > inputRatio) {
                    scaleY = (float)(request.inputSize[0] * request.outputSize[1]) / (request.inputSize[1] * request.outputSize[0]);
                } else {
                    scaleX = (float)(request.inputSize[1] * request.outputSize[0]) / (request.inputSize[0] * request.outputSize[1]);
                }
                // request.texMatrix must be set for preview rendering, because only this first
                // pass uploads it.
                int texMatrixHandle = GLES20.glGetUniformLocation(request.processor.getProgram().getProgramId(), "uTexMatTransform");
                GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, request.texMatrix);
            }

            // A pass that drew for itself sets the drawn flag, and clearing it lets the next pass
            // draw normally.
            if (!passState.isDrawn()) {
                request.processor.draw(curTexture, 1.0f, scaleX, scaleY, isFirstPass, request.rotation);
            } else {
                passState.setDrawn(false);
            }

            // A pass's own output texture takes priority over the framebuffer's; an on-screen last
            // pass with neither leaves curTexture unchanged.
            if (passState.hasOutput()) {
                nextTexture = passState.getOutputTexture();
                passState.setHasOutput(false);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            } else if (fbo != null) {
                nextTexture = fbo.getTextureId();
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }

            curTexture = nextTexture;

            pass.end();
        }
    }

    public String getName() {
        return name;
    }
}
