package com.valnezo.common.model;

/**
 * Fills sizes[0] with the width and sizes[1] with the height.
 */
public interface Sizable {
    void getDimensions(int[] sizes);
}
