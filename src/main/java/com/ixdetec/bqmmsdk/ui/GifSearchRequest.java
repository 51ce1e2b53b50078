package com.ixdetec.bqmmsdk.ui;

import com.valnezo.sdk.callback.GifListCallback;

/**
 * One page of trending GIFs or of a keyword search, queued on the GIF SDK's worker.
 */
public final class GifSearchRequest {
    public final boolean isTrending;
    public final String keyword;
    public final int page;
    public final int size;
    public final GifListCallback listener;

    public GifSearchRequest(boolean isTrending, String keyword, int page, int size, GifListCallback listener) {
        this.isTrending = isTrending;
        this.keyword = keyword;
        this.page = page;
        this.size = size;
        this.listener = listener;
    }
}
