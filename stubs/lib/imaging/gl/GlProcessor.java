package lib.imaging.gl;

import android.content.Context;
import android.opengl.GLES20;

import java.util.List;

/**
 * Stand-in for the GL renderer's drawing program (the renderer is not rebuilt here): it draws
 * textures of GpuTextures on the CPU, nearest pixel, into the RenderTarget that this thread's
 * FrameSurface.nextTarget named last. That binding lasts for one draw, as the callers bind
 * framebuffer 0 after each pass. A draw with no target goes to the screen, which this stand-in
 * does not have, so nothing is drawn; a texture this store does not hold (the camera's) draws as
 * transparent.
 */
public class GlProcessor {
    private static final ThreadLocal<RenderTarget> bound = new ThreadLocal<>();

    private final Program program = new Program();

    /**
     * The program's state: a colour matrix for draw, and the blend factors with which drawLayers
     * lays each layer over the first.
     */
    public static class Program {
        private final int programId = GLES20.glCreateProgram();
        private float[] colorMatrix;
        private int sourceFactor = GLES20.GL_ONE;
        private int destFactor = GLES20.GL_ZERO;

        public int getProgramId() {
            return programId;
        }

        public void setBlendFunc(int sourceFactor, int destFactor) {
            this.sourceFactor = sourceFactor;
            this.destFactor = destFactor;
        }

        /**
         * 20 values as android.graphics.ColorMatrix takes them, or null for none.
         */
        public void setColorMatrix(float[] colorMatrix) {
            this.colorMatrix = colorMatrix;
        }
    }

    public GlProcessor(Context context) {
    }

    /**
     * The screen's size; drawing to the screen shows nothing here.
     */
    public void setSize(int width, int height) {
    }

    public Program getProgram() {
        return program;
    }

    static void bind(RenderTarget target) {
        bound.set(target);
    }

    /**
     * Draws the texture over the whole target through the colour matrix, scaled by scaleX and
     * scaleY about the centre and turned clockwise by rotation in quarter turns (0, 90, 180,
     * 270; the rest of a division by 90 is dropped), with its alpha times alpha.
     */
    public void draw(int texture, float alpha, float scaleX, float scaleY, boolean firstPreviewPass, int rotation) {
        GpuTextures.Texture out = target();
        if (out != null) {
            fill(out, GpuTextures.get(texture), program.colorMatrix, alpha, scaleX, scaleY, rotation);
        }
    }

    /**
     * Draws the first texture over the target as draw does (scale and rotation, alpha times
     * inputAlpha), then lays each further one over it with the program's blend factors, its alpha
     * times outAlpha, sampled from texRect[0] to texRect[1] on both axes. inputWidth and
     * inputHeight are the target's own size here.
     */
    public void drawLayers(List<Integer> textures, float[] texRect, float outAlpha, float inputAlpha, float scaleX, float scaleY,
                           int inputWidth, int inputHeight, int rotation) {
        GpuTextures.Texture out = target();
        if (out == null) {
            return;
        }
        fill(out, GpuTextures.get(textures.get(0)), null, inputAlpha, scaleX, scaleY, rotation);
        float[] s = new float[4];
        float[] d = new float[4];
        float[] r = new float[4];
        float span = texRect[1] - texRect[0];
        for (int i = 1; i < textures.size(); i++) {
            GpuTextures.Texture layer = GpuTextures.get(textures.get(i));
            if (layer == null) {
                continue;
            }
            for (int y = 0; y < out.height; y++) {
                for (int x = 0; x < out.width; x++) {
                    int p = y * out.width + x;
                    sample(layer, texRect[0] + span * (x + 0.5f) / out.width, texRect[0] + span * (y + 0.5f) / out.height, s);
                    s[3] *= outAlpha;
                    unpack(out.pixels[p], d);
                    for (int ch = 0; ch < 4; ch++) {
                        r[ch] = s[ch] * factor(program.sourceFactor, s, d, ch) + d[ch] * factor(program.destFactor, s, d, ch);
                    }
                    out.pixels[p] = pack(r);
                }
            }
        }
    }

    public void release() {
        GLES20.glDeleteProgram(program.programId);
    }

    private static void fill(GpuTextures.Texture out, GpuTextures.Texture in, float[] matrix, float alpha, float scaleX, float scaleY,
                             int rotation) {
        int turns = ((rotation / 90) % 4 + 4) % 4;
        float[] c = new float[4];
        for (int y = 0; y < out.height; y++) {
            for (int x = 0; x < out.width; x++) {
                float u = ((x + 0.5f) / out.width - 0.5f) / scaleX;
                float v = ((y + 0.5f) / out.height - 0.5f) / scaleY;
                for (int i = 0; i < turns; i++) {
                    float t = u;
                    u = v;
                    v = -t;
                }
                sample(in, u + 0.5f, v + 0.5f, c);
                applyMatrix(matrix, c);
                c[3] *= alpha;
                out.pixels[y * out.width + x] = pack(c);
            }
        }
    }

    /** The bound target's texture, and the binding ends. */
    private static GpuTextures.Texture target() {
        RenderTarget target = bound.get();
        // Reading the binding also clears it, so a second draw with no nextTarget in between draws
        // nothing here, whereas a framebuffer bound in GL stays bound for every later draw until
        // another one is bound.
        bound.remove();
        return target != null ? GpuTextures.get(target.getTextureId()) : null;
    }

    /** u, v in 0..1 from the top left; outside that, and with no texture, transparent. */
    private static void sample(GpuTextures.Texture in, float u, float v, float[] c) {
        if (in == null || u < 0 || v < 0 || u >= 1 || v >= 1) {
            c[0] = c[1] = c[2] = c[3] = 0;
            return;
        }
        unpack(in.pixels[(int) (v * in.height) * in.width + (int) (u * in.width)], c);
    }

    private static void applyMatrix(float[] m, float[] c) {
        if (m == null) {
            return;
        }
        float[] in = c.clone();
        for (int row = 0; row < 4; row++) {
            int i = row * 5;
            c[row] = m[i] * in[0] + m[i + 1] * in[1] + m[i + 2] * in[2] + m[i + 3] * in[3] + m[i + 4] / 255f;
        }
    }

    private static float factor(int factor, float[] s, float[] d, int ch) {
        switch (factor) {
            case GLES20.GL_ZERO:
                return 0;
            case GLES20.GL_ONE:
                return 1;
            case GLES20.GL_SRC_COLOR:
                return s[ch];
            case GLES20.GL_DST_COLOR:
                return d[ch];
            case GLES20.GL_SRC_ALPHA:
                return s[3];
            case GLES20.GL_ONE_MINUS_SRC_ALPHA:
                return 1 - s[3];
            // Only these six blend factors are drawn here. GL also takes others, such as
            // GL_DST_ALPHA and GL_ONE_MINUS_DST_ALPHA, and any of those set through setBlendFunc
            // makes drawLayers throw.
            default:
                throw new UnsupportedOperationException("Blend factor " + factor + " is not drawn by this stand-in");
        }
    }

    private static void unpack(int argb, float[] c) {
        c[0] = (argb >> 16 & 0xff) / 255f;
        c[1] = (argb >> 8 & 0xff) / 255f;
        c[2] = (argb & 0xff) / 255f;
        c[3] = (argb >>> 24) / 255f;
    }

    private static int pack(float[] c) {
        return channel(c[3]) << 24 | channel(c[0]) << 16 | channel(c[1]) << 8 | channel(c[2]);
    }

    private static int channel(float value) {
        return Math.round(Math.max(0, Math.min(1, value)) * 255);
    }
}
