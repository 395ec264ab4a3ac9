/*
 * Holds the effects and overlays that the user cycles through and renders the current pair. The
 * effect runs first. When an overlay is selected, the effect stays off screen and the overlay
 * draws the final result. Preview frames go through applyEffect with a request built elsewhere.
 * processBitmap builds its own targets to run the same chain on a still bitmap and writes the
 * result back into it.
 */
package com.calridor.camera;

import android.content.Context;
import android.graphics.Bitmap;

import lib.imaging.filter.PassState;
import lib.imaging.gl.FrameSurface;
import lib.imaging.gl.GlProcessor;
import lib.imaging.gl.GpuTextures;
import lib.imaging.gl.ImageBuffer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EffectManager {
    /**
     * Fixed order with a pass-through at index 0; select appends more.
     */
    private List<Effect> effects = null;
    private int effectIndex = 0;
    /**
     * Slot 0 is null and means no overlay, which applyEffect checks for.
     */
    private List<OverlayLayer> overlays = null;
    private int overlayIndex = -1;
    /**
     * Weak, so once the context is collected, the constructors and processors fed from it receive
     * null.
     */
    private WeakReference<Context> contextRef = null;
    /**
     * Becomes true after the first onSurfaceChanged, once the overlays know the surface size.
     */
    private boolean ready = false;
    
    public EffectManager(Context context) {
        contextRef = new WeakReference<>(context);
        loadEffects();
    }
    
    private void loadEffects() {
        effects = new ArrayList<>();
        effects.add(new Effect(contextRef.get(), "effect/default_2/passthru.pxs"));
        effects.add(new Effect(contextRef.get(), "effect/subtle/adrian.pxs"));
        effects.add(new Effect(contextRef.get(), "effect/too_old/agnes.pxs"));
        effects.add(new Effect(contextRef.get(), "effect/vintage/doris.pxs"));
        effects.add(new Effect(contextRef.get(), "effect/too_old/henry.pxs"));
        effects.add(new Effect(contextRef.get(), "effect/subtle/janine.pxs"));
        effects.add(new Effect(contextRef.get(), "effect/subtle/ronny.pxs"));
        effects.add(new Effect(contextRef.get(), "effect/subtle/sanna.pxs"));
        effects.add(new Effect(contextRef.get(), "effect/default_2/sophia.pxs"));
        effectIndex = 0;

        overlays = new ArrayList<>();
        overlays.add(null);
        overlays.add(new OverlayLayer(contextRef.get(), "overlay/default_2/castiel_overlay.png", "castiel_overlay.png"));
        overlays.add(new OverlayLayer(contextRef.get(), "overlay/default_2/clark_overlay.jpg", "clark_overlay.jpg"));
        overlays.add(new OverlayLayer(contextRef.get(), "overlay/default_2/clone_overlay.jpg", "clone_overlay.jpg"));
        overlays.add(new OverlayLayer(contextRef.get(), "overlay/default_2/cloud_overlay.jpg", "cloud_overlay.jpg"));
        overlays.add(new OverlayLayer(contextRef.get(), "overlay/default_2/constellation_overlay.jpg", "constellation_overlay.jpg"));
        overlays.add(new OverlayLayer(contextRef.get(), "overlay/default_2/floyd_overlay.jpg", "floyd_overlay.jpg"));
        overlays.add(new OverlayLayer(contextRef.get(), "overlay/default_2/kite_overlay.png", "kite_overlay.png"));
        overlays.add(new OverlayLayer(contextRef.get(), "overlay/default_2/krubric_overlay.png", "krubric_overlay.png"));
        overlayIndex = 0;
    }
    
    public void cycleEffect(boolean forward) {
        int count = effects.size();
        // Wraps both ways: with 9 effects, backward from 0 gives (0 - 1 + 9) % 9 = 8, and forward
        // from 8 gives 0.
        effectIndex = forward ? (effectIndex + 1) % count : (effectIndex - 1 + count) % count;
    }
    
    public void cycleOverlay(boolean forward) {
        int count = overlays.size();
        // Slot 0 counts as well, so cycling also passes through having no overlay.
        overlayIndex = forward ? (overlayIndex + 1) % count : (overlayIndex - 1 + count) % count;
    }
    
    public int getEffectCount() {
        return effects.size();
    }
    
    public int getOverlayCount() {
        return overlays.size();
    }

    public boolean isReady() {
        return ready;
    }

    public void releaseOverlays() {
        // Only the preview textures are freed; a layer rebuilds its texture on its next preview
        // apply.
        for (OverlayLayer overlayLayer : overlays) {
            if (overlayLayer != null) {
                overlayLayer.release();
            }
        }
    }

    public Effect getCurrentEffect() {
        return effects.get(effectIndex);
    }

    public OverlayLayer getCurrentOverlay() {
        return overlays.get(overlayIndex);
    }

    /**
     * Renders the current effect and overlay over a still bitmap at its own size and copies the
     * result back into it. With usePreviewSource false, every pass writes into the FrameSurface,
     * so the final pixels can be read from its current target. Each object created here is
     * released before returning.
     */
    public void processBitmap(Bitmap bitmap, int rotation) {
        ImageBuffer imageBuffer = new ImageBuffer();
        imageBuffer.create(bitmap.getWidth(), bitmap.getHeight());

        int textureId = GpuTextures.createTexture(bitmap);

        FrameSurface target = new FrameSurface();
        target.create(bitmap.getWidth(), bitmap.getHeight());

        GlProcessor glProcessor = new GlProcessor(contextRef.get());
        glProcessor.setSize(bitmap.getWidth(), bitmap.getHeight());

        RenderRequest request = new RenderRequest();
        request.init(target, textureId, false, glProcessor);
        request.setInputSize(bitmap.getWidth(), bitmap.getHeight());
        request.setOutputSize(bitmap.getWidth(), bitmap.getHeight());
        request.setRotation(rotation);

        applyEffect(request);

        bitmap.copyPixelsFromBuffer(target.getCurrentTarget().getPixels());

        glProcessor.release();

        target.release();

        GpuTextures.deleteTexture(textureId);

        imageBuffer.release();
    }

    /**
     * Makes the effect and the overlay of a pack item the current ones; a null effect keeps the
     * current effect, a null overlay lays none.
     */
    public void select(Effect effect, OverlayLayer overlay) {
        if (effect != null) {
            // Each call appends, so repeated selections grow both lists, and cycling later reaches
            // those entries too.
            effects.add(effect);
            effectIndex = effects.size() - 1;
        }
        overlays.add(overlay);
        overlayIndex = overlays.size() - 1;
    }

    /**
     * The index must lie within the effect list, or getCurrentEffect throws
     * IndexOutOfBoundsException.
     */
    public void setEffectIndex(int index) {
        this.effectIndex = index;
    }

    public void setOverlayIndex(int index) {
        this.overlayIndex = index;
    }


    public void applyEffect(RenderRequest request) {
        PassState passState = new PassState();
        passState.setSurface(request.target);
        passState.setRotation(request.rotation);

        OverlayLayer overlayLayer = getCurrentOverlay();

        // With an overlay, the effect's last pass must stay off screen so that the overlay can
        // read its result and draw last.
        request.setLastPass(overlayLayer == null);
        getCurrentEffect().render(request, passState);

        if (overlayLayer != null) {
            request.setLastPass(true);
            overlayLayer.apply(request);
        }
    }

    /**
     * The surface size becomes each overlay's decode size for preview textures.
     */
    public void onSurfaceChanged(int width, int height) {
        for (OverlayLayer overlayLayer : overlays) {
            if (overlayLayer != null) {
                overlayLayer.setSize(width, height);
            }
        }

        ready = true;
    }
}
