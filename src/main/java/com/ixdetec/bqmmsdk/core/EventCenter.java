/*
 * Passes a list of web emojis to EmojiDownloader and forwards what comes back to the caller's
 * WebEmojiCallback, through one lazily created shared instance.
 */
package com.ixdetec.bqmmsdk.core;

import com.ixdetec.bqmmsdk.bean.WebEmoji;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.manager.WebEmojiListener;
import com.ixdetec.bqmmsdk.sdk.WebEmojiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches web stickers and GIFs through the engine's EmojiDownloader.
 */
public class EventCenter {

	private static EventCenter instance;

	/**
	 * Synchronized, so callers on different threads get the same instance.
	 */
	public static synchronized EventCenter getInstance() {
		if (instance == null) {
			instance = new EventCenter();
		}
		return instance;
	}

	/**
	 * A failed download answers with one null entry per requested emoji.
	 */
	public void fetchWebEmojis(final List<WebEmoji> emojis, final WebEmojiCallback callback) {
		EmojiDownloader.downloadWebEmojis(emojis, new WebEmojiListener<WebEmoji>() {
			@Override
			public void onWebEmojisLoaded(List<WebEmoji> webEmojis) {
				// The loaded list is passed on unchanged; its size is not checked against the
				// request.
				callback.onWebEmojisLoaded(webEmojis);
			}

			@Override
			public void onComplete() {
				// The list matches the request's size, so a caller reading results by request
				// position gets null at each slot.
				List<WebEmoji> none = new ArrayList<WebEmoji>();
				for (int i = 0; i < emojis.size(); i++) {
					none.add(null);
				}
				callback.onWebEmojisLoaded(none);
			}
		});
	}
}
