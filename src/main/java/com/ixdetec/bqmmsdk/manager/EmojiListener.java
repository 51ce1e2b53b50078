/*
 * Callback receiving a loaded list of emojis, or the error that stopped loading.
 */
package com.ixdetec.bqmmsdk.manager;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

public interface EmojiListener {

    void onEmojisLoaded(List<Emoji> emoji);

    void onError(Throwable e);
}
