/*
 * Maps each BlendMode to the source and destination factors that glBlendFunc takes. Every mode but
 * OVERLAY falls back to the alpha blend of NORMAL, so a newly added mode draws as NORMAL until it
 * gets its own case.
 */
package com.calridor.processing;

import android.opengl.GLES20;

/**
 * The glBlendFunc factors that draw a layer in a blend mode: the result is
 * layer * source factor + picture * destination factor.
 */
public final class BlendFactors {

    private BlendFactors() {
    }

    /**
     * NORMAL lays the layer over the picture by its alpha. OVERLAY is 2 * layer * picture, which
     * leaves the picture as it is under mid grey, darkens it under darker and lightens it under
     * lighter colours.
     */
    public static int getSourceFactor(BlendMode mode) {
        switch (mode) {
            case OVERLAY:
                return GLES20.GL_DST_COLOR;
            default:
                return GLES20.GL_SRC_ALPHA;
        }
    }

    /**
     * For OVERLAY the two factors give layer * picture + picture * layer, the 2 * layer * picture
     * above. Example: a layer of 0.5 leaves a picture of 0.6 at 0.6.
     */
    public static int getDestFactor(BlendMode mode) {
        switch (mode) {
            case OVERLAY:
                return GLES20.GL_SRC_COLOR;
            default:
                return GLES20.GL_ONE_MINUS_SRC_ALPHA;
        }
    }
}
