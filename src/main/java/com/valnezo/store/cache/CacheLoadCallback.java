/*
 * Receives the result of a promotion prefetch run by a PrefetchTask. Successful results are merged
 * into EmojiCache.cache before success is posted to MainThread.handler. A failure waits, then
 * either requests the prefetch again with a doubled timeout or reports the error.
 */
package com.valnezo.store.cache;

import com.valnezo.app.json.model.PromotionInfo;
import com.valnezo.a.promotion.ResultMapCallback;
import com.valnezo.sdk2.ConfigCallback;
import com.valnezo.task.MainThread;

import java.util.Map;

/**
 * 缓存加载结果回调
 */
class CacheLoadCallback implements ResultMapCallback {

    final PrefetchTask loader;

    CacheLoadCallback(PrefetchTask prefetchTask) {
        loader = prefetchTask;
    }

    @Override
    public void onResults(Map<String, PromotionInfo> results) {
        EmojiCache.cache.putAll(results);
        MainThread.handler.post(new Runnable() {
            @Override
            public void run() {
                ConfigCallback callback = loader.callback.get();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void onLoadFailed(final int errorCode, final String reason) {
        MainThread.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ConfigCallback callback = loader.callback.get();
                if (callback != null) {
                    // The 5*60*1000 limit reads timeout as milliseconds: a timeout of 200000 waits
                    // 200000, then requests again with 400000; a timeout of 400000 waits, then
                    // ends in onFailure. A null callback drops the outcome entirely, with no retry
                    // and no error.
                    if (loader.timeout < 5 * 60 * 1000 /* 5 Minutes*/) {
                        EmojiCache.requestPrefetch(loader.codes, loader.callback, loader.timeout * 2);
                    } else {
                        callback.onFailure(errorCode, reason);
                    }
                }
            }
        }, loader.timeout);
    }
}
