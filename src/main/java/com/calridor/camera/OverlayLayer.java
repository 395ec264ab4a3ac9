/*
 * Draws an image asset over the current render result, using a blend mode taken from the asset's
 * file name. setSize must run before apply, because it sets the decode size and the blend mode.
 * Preview rendering keeps one texture per layer, sized to the surface and flipped, and rebuilds it
 * whenever it is missing or no longer valid. Still-image rendering decodes at full size and
 * deletes its texture after each draw.
 */
package com.calridor.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.calridor.processing.BlendFactors;
import com.calridor.processing.BlendMode;
import com.calridor.processing.ScaleMode;
import com.calridor.utilities.BitmapUtils;
import lib.imaging.gl.GpuTextures;
import lib.imaging.gl.RenderTarget;
import lib.imaging.packs.PackModes;
import app.font.asset.TransformOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class OverlayLayer {
    private String assetPath = null;
    private String overlayName = null;
    private String fileName = null;
    private WeakReference<Context> contextRef = null;
    /**
     * Splits names on underscores and dots, so castiel_overlay.png becomes castiel, overlay and
     * png.
     */
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("[\\_\\.]");
    private BlendMode blendMode;
    private Bitmap bitmap = null;
    private int imageTexture = -1;
    private int bitmapTexture = -1;

    private int width;
    private int height;

    /**
     * Shared by all layers and set once in the static block.
     */
    private static final TransformOptions decodeOptions = new TransformOptions();

    static {
        decodeOptions.resizeMode = 0;
        decodeOptions.failPolicy = 4;
    }

    public OverlayLayer(Context context, String assetPath, String fileName) {
        contextRef = new WeakReference<>(context);
        this.assetPath = assetPath;
        this.fileName = fileName;
    }

    /**
     * The first token of the name is the overlay name and the second picks the blend mode, with
     * NORMAL when it is absent; for castiel_overlay.png these are castiel and overlay.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

        String [] parts = SEPARATOR_PATTERN.split(fileName);
        overlayName = parts[0];
        blendMode = parts.length > 1 ? PackModes.parseBlendMode(parts[1]) : BlendMode.NORMAL;
        ScaleMode scaleMode = parts.length > 2 ? PackModes.parseScaleMode(parts[2]) : ScaleMode.STRETCH;
    }

    public void release() {
        if (bitmapTexture >= 0) {
            GpuTextures.deleteTexture(bitmapTexture);
        }

        bitmapTexture = -1;
    }

    public void apply(RenderRequest request) {
        int curTexture = request.target.getCurrentTarget().getTextureId();

        // Only preview rendering with lastPass draws into the framebuffer that is already bound;
        // otherwise output goes to the next target, and curTexture was read before the surface
        // advanced.
        boolean drawToScreen = request.usePreviewSource && request.lastPass;

        if (!drawToScreen) {
            RenderTarget fbo = request.target.nextTarget();
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo.getFramebufferId());
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, fbo.getTextureId(), 0);
            if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                return;
            }
        }

        float outAlpha = 1.0f;
        float inputAlpha = 1.0f;

        request.processor.getProgram().setBlendFunc(BlendFactors.getSourceFactor(blendMode), BlendFactors.getDestFactor(blendMode));

        List<Integer> textures = new ArrayList<>();
        textures.add(curTexture);

        if (request.usePreviewSource) {
            // glIsTexture also catches a texture lost with an earlier GL context, not only the
            // first use.
            if (bitmapTexture < 0 || !GLES20.glIsTexture(bitmapTexture)) {
                Bitmap image = BitmapUtils.loadBitmap(contextRef.get(), assetPath, width, height, decodeOptions);
                image = CameraUtils.flip(image, false, true);
                bitmapTexture = GpuTextures.createTexture(image);
                image.recycle();
            }
            textures.add(bitmapTexture);
        } else {
            if (imageTexture < 0 || !GLES20.glIsTexture(imageTexture)) {
                if (bitmap == null) {
                    bitmap = BitmapUtils.loadBitmap(contextRef.get(), assetPath, -1, -1, decodeOptions);

                    // A wider-than-tall output turns the image by 270 degrees before upload.
                    if (request.outputSize[0] > request.outputSize[1]) {
                        bitmap = CameraUtils.rotate(bitmap, 270);
                    }
                }
                imageTexture = GpuTextures.createTexture(bitmap);
                bitmap.recycle();
                bitmap = null;
            }
            textures.add(imageTexture);
        }

        float [] texRect = { 0.0f, 1.0f };
        request.processor.drawLayers(textures, texRect, outAlpha, inputAlpha, 1.0f, 1.0f, request.inputSize[0], request.inputSize[1], 0);

        // The still-image texture lives for one draw only, and its bitmap was already recycled, so
        // the next call decodes the asset again.
        GpuTextures.deleteTexture(imageTexture);

        imageTexture = -1;
    }

    public String getName() {
        return overlayName;
    }
}
