/*
 * Handles the first page of a keyword search started by SearchCallback.onKeywordSearch. Results
 * from a search that has since been replaced are dropped. Otherwise the popup's GIF list is
 * replaced, and on the main thread the popup switches to showing this keyword by setting
 * pagingKeyword and clearing trending.
 */
package com.valnezo.sdk.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.valnezo.sdk.callback.GifListCallback;
import com.ixdetec.baseframe.model.GifImage;

import java.util.ArrayList;

final class KeywordSearchCallback implements GifListCallback {
    final SearchCallback owner;
    final String keyword;
    /**
     * Starts equal to keyword and is compared against popup.keyword to spot stale results.
     */
    private String latestKeyword;

    KeywordSearchCallback(SearchCallback owner, String keyword) {
        this.owner = owner;
        this.keyword = keyword;
        latestKeyword = this.keyword;
    }

    @Override
    public final void onGifsLoaded(final ArrayList<GifImage> result) {
        // Ignore results of a search that has since been replaced
        if (owner.popup.keywordPending || !TextUtils.equals(latestKeyword, owner.popup.keyword)) return;
        // Fewer than 30 items means this is the last page. For example, 12 items ends paging.
        if (result.size() < 30) owner.popup.reachedEnd = true;
        owner.popup.gifs.clear();
        owner.popup.gifs.addAll(result);
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public final void run() {
                // The mode switches only when results are shown. After that, late trending pages
                // are ignored by TrendingCallback and SearchCallback.
                owner.popup.pagingKeyword = keyword;
                owner.popup.trending = false;
                Log.e("POPWINDOW", new StringBuilder("SHOWGIFS: ").append(result.size()).append("张").toString());
                owner.popup.gifGrid.showResults(owner.popup.gifs, true, false);
            }
        });
    }

    @Override
    public final void onLoadFailed() {
        // Failures are not checked for staleness, so a replaced search can still show the error
        // view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                owner.popup.gifGrid.showError();
            }
        });
    }
}
