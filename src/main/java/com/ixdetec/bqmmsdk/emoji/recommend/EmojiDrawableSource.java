package com.ixdetec.bqmmsdk.emoji.recommend;

import com.ixdetec.bqmmsdk.emojikeyboard.WebGifListener;

/**
 * The later engine's name for the unicode emoji drawable provider.
 */
public interface EmojiDrawableSource extends WebGifListener {
}
