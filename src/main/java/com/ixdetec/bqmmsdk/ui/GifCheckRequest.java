package com.ixdetec.bqmmsdk.ui;

import com.valnezo.api.BoolCallback;

/**
 * A white list check of a typed word, queued on the GIF SDK's worker.
 */
public final class GifCheckRequest {
    public final String keyword;
    public final BoolCallback callback;

    public GifCheckRequest(String keyword, BoolCallback callback) {
        this.keyword = keyword;
        this.callback = callback;
    }
}
