package com.autodesk.macaw;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Macaw effect engine's global state (the engine is not rebuilt here): the
 * pattern textures that effects draw with, by name.
 */
public class Macaw {
    private static final Map<String, Texture> patterns = new ConcurrentHashMap<>();

    /**
     * The CPU stand-in needs no set-up.
     */
    public static void initialize() {
    }

    public static void setPattern(String name, Texture texture) {
        patterns.put(name, texture);
    }

    /** Null when no pattern of that name was set. */
    static Texture getPattern(String name) {
        return name != null ? patterns.get(name) : null;
    }
}
