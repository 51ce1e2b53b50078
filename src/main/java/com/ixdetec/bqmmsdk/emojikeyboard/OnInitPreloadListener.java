package com.ixdetec.bqmmsdk.emojikeyboard;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Told the emojis of a preloaded package once its page has fetched them.
 */
public interface OnInitPreloadListener {

	void onInitPreloadData(String guid, List<Emoji> emojis);
}
