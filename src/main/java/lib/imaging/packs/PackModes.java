/*
 * Maps mode names to BlendMode and ScaleMode constants by comparing them with each constant's
 * name, ignoring case.
 */
package lib.imaging.packs;

import com.calridor.processing.BlendMode;
import com.calridor.processing.ScaleMode;

/**
 * Blend and scale modes by the names that pack files and file names give them, in any case. A
 * name that is no mode gives the default, NORMAL or STRETCH, so that any part of a file name can
 * be passed in.
 */
public final class PackModes {

    private PackModes() {
    }

    public static BlendMode parseBlendMode(String name) {
        for (BlendMode mode : BlendMode.values()) {
            // equalsIgnoreCase is false for null, so a null name also falls through to the
            // default. Example: "normal" and "xyz" both give NORMAL.
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return BlendMode.NORMAL;
    }

    public static ScaleMode parseScaleMode(String name) {
        for (ScaleMode mode : ScaleMode.values()) {
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        // Example: "Stretch", an unknown word or null all give STRETCH.
        return ScaleMode.STRETCH;
    }
}
