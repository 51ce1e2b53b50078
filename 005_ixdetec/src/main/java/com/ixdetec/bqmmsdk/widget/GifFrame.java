package com.ixdetec.bqmmsdk.widget;

import android.graphics.Bitmap;

final class GifFrame {

    final GifDecoder owner;

    public Bitmap bitmap;

    public int delay;

    /**
     * img becomes this frame's bitmap; del becomes this frame's delay.
     */
    public GifFrame(GifDecoder owner, Bitmap img, int del) {
        this.owner = owner;
        bitmap = img;
        delay = del;
    }
}
