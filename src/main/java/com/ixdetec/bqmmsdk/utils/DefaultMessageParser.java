package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.sdk.IMessageParser;
import com.valnezo.sdk.DensityUtils;

import java.util.List;

/**
 * Splits "[code]" runs whose code belongs to one of the given emojis out of the text.
 */
public class DefaultMessageParser implements IMessageParser {

    @Override
    public List<Object> parse(String message, List<Emoji> emojis) {
        return DensityUtils.splitEmojiText(message, emojis);
    }
}
