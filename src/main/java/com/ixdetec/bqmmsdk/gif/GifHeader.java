/*
 * Holds parsed GIF header state: canvas size, global color table, background and transparency
 * settings, and the frame list with a current-frame cursor.
 */
package com.ixdetec.bqmmsdk.gif;

import java.util.ArrayList;
import java.util.List;

public final class GifHeader {
    int[] colorTable = null;
    int frameIndex = 0;
    GifFrame currentFrame;
    List<GifFrame> frames = new ArrayList<GifFrame>();
    int width;
    int height;
    boolean hasGCT;
    int colorCount;
    int bgIndex;
    int pixelAspect;
    int bgColor;
    int transparentIndex = -1;
}
