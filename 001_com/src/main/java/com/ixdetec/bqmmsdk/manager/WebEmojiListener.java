package com.ixdetec.bqmmsdk.manager;

import com.ixdetec.bqmmsdk.bean.WebEmoji;

import java.util.List;

/**
 * Receives web emoji lists, with a separate onComplete signal.
 */
public interface WebEmojiListener {

    void onWebEmojisLoaded(List<WebEmoji> webEmojis);

    void onComplete();
}
