/*
 * Serves as the search panel's controller and as the load callback for trending pages after the
 * first. A keyword search resets the page and end flag and hands its results to
 * KeywordSearchCallback. Load-more asks for page + 1, either here for trending or through
 * PagingCallback for a keyword. Choosing a GIF sends it along with the current mode, keyword and
 * page, then dismisses the popup. Keyboard changes move the panel within the popup.
 */
package com.valnezo.sdk.activity;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.valnezo.sdk.ValnezoSdkHandler;
import com.valnezo.sdk.callback.GifListCallback;
import com.valnezo.sdk.callback.SearchPanelListener;
import com.ixdetec.baseframe.model.GifImage;

import java.util.ArrayList;

class SearchCallback implements GifListCallback, SearchPanelListener {
    /**
     * The panel height in px, as passed in by the popup.
     */
    private int expandedHeight;
    final GifSearchPopup popup;

    SearchCallback(GifSearchPopup popup, int expandedHeight) {
        this.popup = popup;
        this.expandedHeight = expandedHeight;
    }

    @Override
    public final void onKeyboardHeightChanged(int height) {
        Rect overlay = new Rect();
        popup.getContentView().getWindowVisibleDisplayFrame(overlay);
        // Keyboard not covering the popup: keep the panel at the bottom of the visible area
        if (overlay.bottom + 20 >= popup.popupHeight) {
            popup.getContentView().getGlobalVisibleRect(overlay);
            // The popup only ever shrinks here, to the visible height; it is never grown back.
            if (popup.getHeight() > overlay.bottom - overlay.top) {
                popup.setHeight(overlay.bottom - overlay.top);
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)popup.gifGrid.getLayoutParams();
            if (layoutParams.topMargin != overlay.bottom - overlay.top - expandedHeight) {
                // Keeps the panel's bottom at the visible bottom. For example, a visible area from
                // 0 to 1800 with a 720 px panel gives a top margin of 1080.
                layoutParams.topMargin = overlay.bottom - overlay.top - expandedHeight;
                popup.gifGrid.setLayoutParams(layoutParams);
            }
            return;
        }
        Rect fullscreenRect = new Rect();
        popup.getContentView().getGlobalVisibleRect(fullscreenRect);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)popup.gifGrid.getLayoutParams();
        // The top margin is the visible height minus height. For example, 1920 visible with a
        // height of 800 gives 1120.
        int newTopMargin = fullscreenRect.bottom - height - fullscreenRect.top;
        if (layoutParams.topMargin != newTopMargin) {
            layoutParams.topMargin = fullscreenRect.bottom - height - fullscreenRect.top;
            popup.gifGrid.setLayoutParams(layoutParams);
            // Suggestions are shown only when the margin actually changes, not on repeated calls
            // with the same height.
            popup.gifGrid.showSuggestions();
        }
    }

    @Override
    public final void onClose() {
        popup.dismiss();
    }

    @Override
    public final void onKeywordSearch(final String keyword) {
        popup.keyword = keyword;
        // Clearing keywordPending lets KeywordSearchCallback accept results. The page is reset so
        // paging starts over for the new keyword.
        popup.keywordPending = false;
        popup.page = 1;
        popup.reachedEnd = false;
        popup.gifGrid.showLoading();
        ValnezoSdkHandler.searchGifs(keyword, popup.page, 30, true, new KeywordSearchCallback(this, keyword));
    }

    @Override
    public final void onGifSelected(GifImage gifImage) {
        // Sends the state at the moment of selection: trending flag, shown keyword, pages loaded
        // so far and page size.
        ValnezoSdkHandler.sendGifMessage(popup.trending, popup.pagingKeyword, popup.page, 30, gifImage);
        popup.dismiss();
    }

    @Override
    public final boolean canLoadMore() {
        // True while trending, or after any keyword search, until a short page sets reachedEnd. If
        // a keyword is set but its results are not shown yet, onLoadMore returns early.
        return !popup.reachedEnd && (popup.trending || null != popup.keyword);
    }

    @Override
    public final void onLoadMore() {
        if (!popup.trending && TextUtils.isEmpty(popup.pagingKeyword)) return;
        if (popup.trending) {
            // Passing this routes the result to onGifsLoaded below.
            ValnezoSdkHandler.loadTrendingGifs(popup.page + 1, 30, this);
        } else {
            ValnezoSdkHandler.searchGifs(popup.pagingKeyword, popup.page + 1, 30, true, new PagingCallback(this));
        }
    }

    @Override
    public void onGifsLoaded(final ArrayList<GifImage> result) {
        // A trending page that arrives after the switch to keyword results is dropped.
        if (!popup.trending) return;
        if (result.size() < 30) popup.reachedEnd = true;
        // For example, page 1 is shown, page 2 is requested, and page becomes 2 when it arrives.
        popup.page++;
        popup.gifs.addAll(result);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                Log.e("POPWINDOW", "SHOWGIFS");
                popup.gifGrid.showResults(popup.gifs, false, true);
            }
        });
    }

    @Override
    public void onLoadFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                Log.e("POPWINDOW", "SHOWFAIL");
                popup.gifGrid.showError();
            }
        });
    }
}
