package com.ixdetec.bqmmsdk.widget;

/**
 * Told the key of an emoji whose frames are missing, so that it can be fetched again.
 */
public interface EmojiIdListener {

	void onEmojiLoaded(String key);
}
