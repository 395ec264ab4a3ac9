package lib.imaging.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the GL renderer's texture store (the renderer is not rebuilt here): a texture is an
 * array of ARGB pixels in memory, which GlProcessor draws on the CPU. Ids come from
 * glGenTextures, so they share one name space with textures that the app makes itself (such as
 * the camera's), which this store does not hold.
 */
public class GpuTextures {
    /** The largest side this renderer takes. */
    private static final int MAX_TEXTURE_SIZE = 4096;
    private static final GpuTextures instance = new GpuTextures();
    private static final Map<Integer, Texture> textures = new ConcurrentHashMap<>();

    static final class Texture {
        final int width;
        final int height;
        final int[] pixels;

        Texture(int width, int height) {
            this.width = width;
            this.height = height;
            pixels = new int[width * height];
        }
    }

    public static GpuTextures getInstance() {
        return instance;
    }

    public int getMaxTextureSize() {
        return MAX_TEXTURE_SIZE;
    }

    /**
     * A texture holding the bitmap's pixels.
     */
    public static int createTexture(Bitmap bitmap) {
        int id = create(bitmap.getWidth(), bitmap.getHeight());
        Texture texture = textures.get(id);
        bitmap.getPixels(texture.pixels, 0, texture.width, 0, 0, texture.width, texture.height);
        return id;
    }

    /**
     * The texture's ARGB pixels, row by row, for code that draws on the CPU; null for an id this
     * store does not hold.
     */
    public static int[] getPixels(int id) {
        Texture texture = textures.get(id);
        return texture != null ? texture.pixels : null;
    }

    /**
     * Ids that this store does not hold, -1 among them, are ignored.
     */
    public static void deleteTexture(int id) {
        textures.remove(id);
    }

    /**
     * Forgets every texture, as a lost GL context does.
     */
    public static void reset() {
        textures.clear();
    }

    /** A transparent texture of that size. */
    static int create(int width, int height) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textures.put(ids[0], new Texture(width, height));
        return ids[0];
    }

    /** Null for an id this store does not hold. */
    static Texture get(int id) {
        return textures.get(id);
    }
}
