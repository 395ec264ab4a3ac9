package com.autodesk.macaw;

import lib.imaging.gl.GpuTextures;

/**
 * Stand-in for one Macaw stylize effect (the engine is not rebuilt here): on the CPU it turns the
 * image grey and multiplies it by the effect's pattern, tiled, so the picture takes the pattern's
 * colours. Without a pattern set under its name the image is copied as it is.
 */
public class MadEffect {
    private final String pattern;

    public MadEffect(String name, String pattern, String overlay) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    /**
     * Draws the source texture, width x height, into the target texture of the same size.
     */
    public void apply(int source, int width, int height, int target) {
        int[] in = GpuTextures.getPixels(source);
        int[] out = GpuTextures.getPixels(target);
        Texture texture = Macaw.getPattern(pattern);
        int[] tile = texture != null ? GpuTextures.getPixels(texture.id) : null;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int c = in[i];
                if (tile == null) {
                    out[i] = c;
                    continue;
                }
                int t = tile[(y % texture.height) * texture.width + x % texture.width];
                int grey = (77 * (c >> 16 & 0xff) + 150 * (c >> 8 & 0xff) + 29 * (c & 0xff)) >> 8;
                out[i] = (c & 0xff000000) | (grey * (t >> 16 & 0xff) / 255) << 16
                        | (grey * (t >> 8 & 0xff) / 255) << 8 | grey * (t & 0xff) / 255;
            }
        }
    }
}
