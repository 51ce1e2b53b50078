/*
 * Static cache of promotion info keyed by emoji code. prefetch asks the engine to load only the
 * codes not already cached, holding the callback weakly with a 3000 ms timeout. getEmoji turns a
 * cached entry into a PageOpenTracker.
 */
package com.valnezo.store.cache;

import com.valnezo.sdk2.ConfigCallback;
import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.image.PageOpenTracker;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;

public class EmojiCache {
    static HashMap<String, PromotionInfo> cache = new HashMap<>();

    public static void prefetch(String[] codes, ConfigCallback callback) {
        HashSet<String> codeSet = new HashSet<>(codes.length);
        // The set drops duplicate codes; if every code is already cached, the task still runs with
        // an empty set.
        for (String code : codes)
            if (!cache.containsKey(code))
                codeSet.add(code);
        requestPrefetch(codeSet, new WeakReference<>(callback), 1000 * 3);
    }

    static void requestPrefetch(HashSet<String> codes, WeakReference<ConfigCallback> callback, int timeout) {
        ValnezoCore.runWithEngine(new PrefetchTask(codes, callback, timeout));
    }

    public static PageOpenTracker getEmoji(String content) {
        PromotionInfo item = cache.get(content);
        // Entries without a guid give null, as do codes that were never cached.
        if (item != null && item.guid != null)
            return new PageOpenTracker(item, "emoji");
        return null;
    }
}
