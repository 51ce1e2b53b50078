/*
 * Reads one frame file from a path into a Bitmap with BitmapFactory.
 */
package com.valnezo.sdk.codec.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes one frame file written by GifSplitter.
 */
public final class GifDecoder {

    private GifDecoder() {
    }

    public static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Requests 32-bit ARGB pixels to keep transparency; decodeFile returns null if the file
        // cannot be decoded.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }
}
