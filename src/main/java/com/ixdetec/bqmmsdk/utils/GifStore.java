package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.bqmmsdk.cache.EmojiPrefs;

/**
 * The frame sets of the decoded GIFs, by package and GIF guid.
 */
public class GifStore {

    private static GifStore instance;

    public static synchronized GifStore getInstance() {
        if (instance == null) {
            instance = new GifStore();
            EmojiPrefs.getInstance();
        }
        return instance;
    }

    /**
     * Null when the GIF was not decoded yet.
     */
    public Object find(String packageId, String guid) {
        return EmojiPrefs.getGif(packageId, guid);
    }
}
