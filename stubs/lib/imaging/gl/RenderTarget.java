package lib.imaging.gl;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Stand-in for the GL renderer's offscreen target (the renderer is not rebuilt here): a
 * framebuffer id and a texture of GpuTextures that GlProcessor draws into.
 */
public class RenderTarget {
    private final int framebufferId;
    private final int textureId;
    private final int width;
    private final int height;

    RenderTarget(int width, int height) {
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        framebufferId = ids[0];
        textureId = GpuTextures.create(width, height);
        this.width = width;
        this.height = height;
    }

    public int getFramebufferId() {
        return framebufferId;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * The pixels, w * h * 4 bytes in the layout that Bitmap.copyPixelsFromBuffer takes for
     * ARGB_8888 (glReadPixels' RGBA on a device). All zero when the texture is gone.
     */
    public Buffer getPixels() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        GpuTextures.Texture texture = GpuTextures.get(textureId);
        if (texture != null) {
            bitmap.setPixels(texture.pixels, 0, width, 0, 0, width, height);
        }
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        bitmap.recycle();
        buffer.rewind();
        return buffer;
    }

    void release() {
        GpuTextures.deleteTexture(textureId);
    }
}
