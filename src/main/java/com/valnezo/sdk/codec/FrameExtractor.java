package com.valnezo.sdk.codec;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.helper.AnimatedImage;

import java.io.File;

/**
 * Splits a downloaded GIF into frame files; null when the file is not a GIF.
 */
public final class FrameExtractor {

    private FrameExtractor() {
    }

    public static AnimatedImage extract(File source, File frameDir) {
        return DensityUtils.decodeGif(source, frameDir);
    }
}
