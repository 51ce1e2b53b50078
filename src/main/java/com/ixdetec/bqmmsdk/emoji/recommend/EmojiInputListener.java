/*
 * Adds no methods to EmojiKeyboardListener; EmojiFragment's grid clicks call deleteChar or
 * addEmoji through it.
 */
package com.ixdetec.bqmmsdk.emoji.recommend;

public interface EmojiInputListener extends EmojiKeyboardListener {
}
