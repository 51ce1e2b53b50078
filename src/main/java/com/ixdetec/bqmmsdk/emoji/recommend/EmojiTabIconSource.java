package com.ixdetec.bqmmsdk.emoji.recommend;

import com.ixdetec.bqmmsdk.emojikeyboard.EmojiHandler;

/**
 * The later engine's name for the unicode emoji tab icon provider.
 */
public interface EmojiTabIconSource extends EmojiHandler {
}
