package lib.imaging.gl;

/**
 * Stand-in for the GL renderer's ping-pong surface (the renderer is not rebuilt here): two
 * RenderTargets of one size. The current target holds the last result; nextTarget switches to the
 * other one and makes it the destination of this thread's next GlProcessor draw, as binding its
 * framebuffer does in GL.
 */
public class FrameSurface {
    private RenderTarget[] targets;
    private int current;

    public void create(int width, int height) {
        targets = new RenderTarget[] { new RenderTarget(width, height), new RenderTarget(width, height) };
        current = 0;
    }

    public RenderTarget getCurrentTarget() {
        return targets[current];
    }

    public RenderTarget nextTarget() {
        current = 1 - current;
        GlProcessor.bind(targets[current]);
        return targets[current];
    }

    public void release() {
        for (RenderTarget target : targets) {
            target.release();
        }
    }
}
