/*
 * Names the ways a layer image is fitted; stretching is the only one.
 */
package com.calridor.processing;

/**
 * How a layer image is fitted to the picture; STRETCH fills it whatever the aspect.
 */
public enum ScaleMode {
    STRETCH
}
