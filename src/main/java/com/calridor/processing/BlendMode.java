/*
 * Names the two ways a layer can be combined with the picture below it.
 */
package com.calridor.processing;

/**
 * How a layer is laid over the picture below it. BlendFactors gives the GL blend factors of each.
 */
public enum BlendMode {
    NORMAL,
    OVERLAY
}
