/*
 * Holds one pass's colour matrix and installs it in a GlProcessor's program when the pass begins.
 * Between begin and end the caller draws with that program, and end does nothing because the next
 * begin sets every value again.
 */
package lib.imaging.filter;

import lib.imaging.gl.GlProcessor;

/**
 * One pass of an effect: the processor's program draws the pass's input through its colour
 * matrix. A pass holds no GL object, so the preview's GL thread and an offscreen context can run
 * the same pass.
 */
public class EffectPass {
    private final float[] colorMatrix;

    /**
     * colorMatrix: 20 values as EffectParser reads them, or null to copy the input.
     */
    public EffectPass(float[] colorMatrix) {
        // The array is kept as given, not copied, so changing it later changes the pass.
        this.colorMatrix = colorMatrix;
    }

    /**
     * Installs this pass's values in the processor's program. On the first preview pass the
     * processor samples the camera texture; the caller then sets its uTexMatTransform uniform.
     */
    public void begin(GlProcessor processor, PassState state, boolean firstPreviewPass) {
        // A null matrix is passed on as it is, which per the constructor means the pass copies its
        // input.
        processor.getProgram().setColorMatrix(colorMatrix);
    }

    /**
     * Nothing to undo: begin sets every value of the program that a pass uses.
     */
    public void end() {
    }
}
