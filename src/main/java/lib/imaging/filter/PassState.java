/*
 * Holds the state shared by one render through an effect's passes. reset clears it before the
 * first pass. Each pass then sets its input target and the drawn and hasOutput flags.
 * getOutputTexture reads the texture of the latest target, where a pass with output left its
 * result.
 */
package lib.imaging.filter;

import lib.imaging.gl.FrameSurface;
import lib.imaging.gl.RenderTarget;

/**
 * What one render through an effect's passes shares between them: the input target of the
 * current pass, and whether the pass drew for itself (drawn) or left its result in its input
 * target (output).
 */
public class PassState {
    private RenderTarget target;
    private boolean drawn;
    private boolean hasOutput;

    /**
     * Clears the flags and the target before the first pass.
     */
    public void reset() {
        // Once the target is cleared, getOutputTexture must not be called before setTarget, or it
        // throws NullPointerException.
        target = null;
        drawn = false;
        hasOutput = false;
    }

    /**
     * The surface and rotation are taken as given: the passes here draw through the processor,
     * which the render request gives them.
     */
    public void setSurface(FrameSurface surface) {
    }

    public void setRotation(int rotation) {
    }

    public void setTarget(RenderTarget target) {
        this.target = target;
    }

    public boolean isDrawn() {
        return drawn;
    }

    public void setDrawn(boolean drawn) {
        this.drawn = drawn;
    }

    public boolean hasOutput() {
        return hasOutput;
    }

    public void setHasOutput(boolean hasOutput) {
        this.hasOutput = hasOutput;
    }

    /**
     * The texture of the pass's input target, where a pass with output left its result.
     */
    public int getOutputTexture() {
        // This reads the target from the latest setTarget, so it must follow that pass's setTarget
        // call.
        return target.getTextureId();
    }
}
