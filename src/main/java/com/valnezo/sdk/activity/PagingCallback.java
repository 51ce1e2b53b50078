/*
 * Handles page 2 and later of a keyword search requested by SearchCallback.onLoadMore. It captures
 * the popup's shown keyword at creation and drops the result if the popup has gone back to
 * trending or now shows another keyword. Accepted pages are appended, the page count goes up, and
 * the grid refreshes on the main thread.
 */
package com.valnezo.sdk.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valnezo.sdk.callback.GifListCallback;
import com.ixdetec.baseframe.model.GifImage;

import java.util.ArrayList;

final class PagingCallback implements GifListCallback {
    final SearchCallback owner;
    private final String initialKeyword;

    PagingCallback(SearchCallback owner) {
        this.owner = owner;
        initialKeyword = this.owner.popup.pagingKeyword;
    }

    @Override
    public final void onGifsLoaded(final ArrayList<GifImage> result) {
        // For example, page 2 of "cat" arriving after "dog" results are shown is ignored.
        if (owner.popup.trending || !TextUtils.equals(owner.popup.pagingKeyword, initialKeyword)) return;
        if (result.size() < 30) owner.popup.reachedEnd = true;
        // The page goes up only for accepted results, so after a failure the next load-more asks
        // for the same page again.
        owner.popup.page++;
        owner.popup.gifs.addAll(result);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                owner.popup.gifGrid.showResults(owner.popup.gifs, false, false);
            }
        });
    }

    @Override
    public final void onLoadFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                owner.popup.gifGrid.showError();
            }
        });
    }
}
