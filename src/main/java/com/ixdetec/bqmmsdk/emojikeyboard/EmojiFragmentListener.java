package com.ixdetec.bqmmsdk.emojikeyboard;

/**
 * The keyboard, as the pages of its tabs report to it.
 */
public interface EmojiFragmentListener extends OnInitPreloadListener {
}
