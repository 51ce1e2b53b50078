package com.valnezo.sdk.codec;

import com.valnezo.sdk.DensityUtils;

/**
 * Session ids of GIF result pages and sent messages: "t" and the time for trending, else the time
 * and the source text.
 */
public final class Codec {

    private Codec() {
    }

    public static String encode(boolean trending, String source) {
        return DensityUtils.generateId(trending, source);
    }

    public static String generateId(boolean trending, String source) {
        return DensityUtils.generateId(trending, source);
    }
}
