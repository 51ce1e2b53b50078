package com.ixdetec.bqmmsdk.widget;

import android.graphics.Bitmap;

final class GifFrame {

    final GifDecoder owner;

    public Bitmap bitmap;

    public int delay;

    /**
     * img is written to the owner decoder's image field; del becomes this frame's delay.
     */
    public GifFrame(GifDecoder owner, Bitmap img, int del) {
        this.owner = owner;
        owner.image = img;
        delay = del;
    }
}
