/*
 * Engine task that asks PromotionClient for the given emoji codes over the engine's HTTP client
 * and hands the outcome to a CacheLoadCallback built from this task. Its fields are
 * package-visible, so that callback can read the codes, the weakly held callback and the timeout.
 */
package com.valnezo.store.cache;

import com.valnezo.sdk2.AppContext;
import com.valnezo.a.promotion.PromotionClient;
import com.valnezo.sdk2.ConfigCallback;
import com.valnezo.sdk.task.AppTask;

import java.lang.ref.WeakReference;
import java.util.HashSet;

final class PrefetchTask implements AppTask {
    final HashSet<String> codes;
    final WeakReference<ConfigCallback> callback;
    final int timeout;

    PrefetchTask(HashSet<String> codes, WeakReference<ConfigCallback> callback, int timeout) {
        this.codes = codes;
        this.callback = callback;
        this.timeout = timeout;
    }

    @Override
    public void execute(AppContext context) {
        PromotionClient.getEmojiCodes(context.getHttpClient(), codes, new CacheLoadCallback(this));
    }
}
