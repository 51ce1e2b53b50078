/*
 * Holds a source string with its encoded form, which the constructor computes once through
 * Codec.encode from the encryption flag and the source, plus a level.
 */
package com.valnezo.sdk.model.codec;

import com.valnezo.sdk.codec.Codec;

public class EncodedText {
    public final boolean encrypted;

    /**
     * 原文
     */
    public final String source;

    public final int level;

    /**
     * 编码后的文案
     */
    public final String encoded;

    public EncodedText(boolean encrypted, String source, int level) {
        this.encoded = Codec.encode(encrypted, source);
        this.encrypted = encrypted;
        this.source = source;
        this.level = level;
    }
}
