/*
 * Forwards keyword results to a wrapped callback by posting them to the main thread, and forwards
 * errors directly on the calling thread.
 */
package com.valnezo.sdk;

import com.valnezo.api.KeywordCallback;
import com.valnezo.executor.Threads;

import java.util.List;

final class UiPostingListener implements KeywordCallback {

    final KeywordCallback callback;

    UiPostingListener(KeywordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onKeywords(final List<String> keywords) {
        Threads.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onKeywords(keywords);
            }
        });
    }

    @Override
    public void onError(int code, String msg) {
        // Errors skip the post, so they can arrive before keyword results that were posted
        // earlier.
        callback.onError(code, msg);
    }
}
