package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.WebEmoji;

import java.util.List;

/**
 * Told the downloaded web emojis, with their local files.
 */
public interface WebEmojiCallback {

	void onWebEmojisLoaded(List<WebEmoji> webEmojis);
}
