package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Finds the stickers for a typed text in the keyword index that load() syncs from the server.
 */
public class EmojiMatchUtils {

    private static EmojiMatchUtils instance;

    public static synchronized EmojiMatchUtils getInstance() {
        if (instance == null) {
            instance = new EmojiMatchUtils();
        }
        return instance;
    }

    /**
     * Null when the index has no entry for the text.
     */
    public List<Emoji> matchEmojis(String text) {
        return SdkCacheManager.getInstance().getEmojiKeywordList(text);
    }
}
