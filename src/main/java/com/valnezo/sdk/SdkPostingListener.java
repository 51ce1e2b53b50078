/*
 * Forwards keyword results to a wrapped callback on the main thread, while errors are forwarded at
 * once on the reporting thread.
 */
package com.valnezo.sdk;

import com.valnezo.api.KeywordCallback;
import com.valnezo.executor.Threads;

import java.util.List;

final class SdkPostingListener implements KeywordCallback {

    private ValnezoSdkHandler sdkHandler;

    final KeywordCallback callback;

    SdkPostingListener(ValnezoSdkHandler sdkHandler, KeywordCallback callback) {
        this.sdkHandler = sdkHandler;
        this.callback = callback;
    }

    @Override
    public void onKeywords(final List<String> keywords) {
        Threads.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is passed by reference, so the wrapped callback sees its contents as
                // they are when the post runs.
                callback.onKeywords(keywords);
            }
        });
    }

    @Override
    public void onError(int code, String msg) {
        callback.onError(code, msg);
    }
}
