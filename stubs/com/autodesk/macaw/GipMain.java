package com.autodesk.macaw;

import android.graphics.Bitmap;

import lib.imaging.gl.GpuTextures;

/**
 * Stand-in for the Macaw effect engine's image holder (the engine is not rebuilt here): texture 0
 * holds the image that setImage gave and texture 1, which starts as a copy of it, the effect's
 * output; both are textures of lib.imaging.gl.GpuTextures, in memory.
 */
public class GipMain {
    private final int[] textures = { -1, -1 };
    private int width;
    private int height;

    public void setImage(Bitmap bitmap) {
        clear();
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        textures[0] = GpuTextures.createTexture(bitmap);
        textures[1] = GpuTextures.createTexture(bitmap);
    }

    public int getTexture(int index) {
        return textures[index];
    }

    public int getImageWidth() {
        return width;
    }

    public int getImageHeight() {
        return height;
    }

    /**
     * A new bitmap holding texture 1.
     */
    public Bitmap getImage() {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.setPixels(GpuTextures.getPixels(textures[1]), 0, width, 0, 0, width, height);
        return image;
    }

    public void clear() {
        GpuTextures.deleteTexture(textures[0]);
        GpuTextures.deleteTexture(textures[1]);
        textures[0] = textures[1] = -1;
    }
}
