/*
 * Rebuilds the shared code-to-emoji map held by SdkManager from all emojis in the database,
 * clearing it first under the map's lock.
 */
package com.ixdetec.bqmmsdk.sync;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.util.List;
import java.util.Map;

/**
 * Brings the engine's code-to-emoji map in line with the database once packages are removed.
 */
public class EmojiSyncManager {

    private static EmojiSyncManager instance;

    public static synchronized EmojiSyncManager getInstance() {
        if (instance == null) {
            instance = new EmojiSyncManager();
        }
        return instance;
    }

    public void sync() {
        List<Emoji> emojis = EmojiDao.getInstance().getAllEmojis();
        Map<String, Emoji> map = SdkManager.getInstance().getEmojiMap();
        // Other code locking this map waits until the refill ends, so it never sees the map half
        // built.
        synchronized (map) {
            map.clear();
            for (Emoji emoji : emojis) {
                // Emojis sharing a code overwrite each other, so the last one read wins.
                map.put(emoji.getEmoCode(), emoji);
            }
        }
    }
}
