package com.ixdetec.bqmmsdk.gif;

/**
 * One image of a GIF as its header lists it: its place, its local colour table, its
 * transparency and disposal, and how long it shows.
 */
final class GifFrame {
    int ix;
    int iy;
    int iw;
    int ih;
    boolean interlace;
    boolean transparency;
    int dispose;
    int transIndex;
    int delay;
    int bufferFrameStart;
    int[] lct;
}
