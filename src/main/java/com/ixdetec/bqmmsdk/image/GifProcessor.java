package com.ixdetec.bqmmsdk.image;

import android.content.Context;

import com.ixdetec.bqmmsdk.download.GifDecoder2;

import java.io.InputStream;

/**
 * The image downloader's name for the GIF frame decoder.
 */
public class GifProcessor extends GifDecoder2 {

    public GifProcessor(Context context) {
        super(context);
    }

    public int process(InputStream inputStream, String emojiGuid, String packageGuid) {
        return decode(inputStream, emojiGuid, packageGuid);
    }
}
