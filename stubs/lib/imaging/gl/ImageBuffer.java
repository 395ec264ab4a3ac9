package lib.imaging.gl;

/**
 * Stand-in for the GL renderer's offscreen EGL buffer (the renderer is not rebuilt here). The CPU
 * renderer needs no context: making one current only starts this thread drawing to no
 * framebuffer, as a new context does, and so does releasing it.
 */
public class ImageBuffer {

    public void create(int width, int height) {
        GlProcessor.bind(null);
    }

    public void release() {
        GlProcessor.bind(null);
    }
}
