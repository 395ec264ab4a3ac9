package com.autodesk.macaw;

/**
 * Stand-in for the Macaw effect engine's texture record (the engine is not rebuilt here): a
 * texture id of lib.imaging.gl.GpuTextures and its size.
 */
public class Texture {
    public int id;
    public int width;
    public int height;
}
