package com.ixdetec.bqmmsdk.manager;

import java.util.List;

/**
 * Receives web emoji lists (or emoji lists), with a separate onComplete signal.
 */
public interface WebEmojiListener<T> {

    void onWebEmojisLoaded(List<T> webEmojis);

    void onComplete();
}
