/*
 * Builds a full-screen popup with a 360dp GIF search panel pinned to its bottom. It also holds the
 * search state that SearchCallback, KeywordSearchCallback, PagingCallback and TrendingCallback
 * read and change: the keyword, which keyword's results are shown, trending mode, page number, end
 * flag and GIF list. On construction it shows the loading state, asks for the first 30 trending
 * GIFs and registers a listener that fills in the hot keywords. Showing and dismissing the popup
 * each post an SDK event.
 */
package com.valnezo.sdk.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.valnezo.api.KeywordCallback;
import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.ValnezoSdkHandler;
import com.valnezo.sdk.callback.SearchPanelListener;
import com.valnezo.sdk.widget.search.SearchView;
import com.ixdetec.baseframe.model.GifImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class GifSearchPopup extends PopupWindow {

    SearchView gifGrid;
    private SearchPanelListener searchPanel;
    /**
     * The keyword of the latest submitted search. It stays null until the first search.
     */
    String keyword;
    /**
     * True until the first onKeywordSearch. While it is true, KeywordSearchCallback drops results.
     */
    boolean keywordPending;
    /**
     * The keyword whose results are on screen. It is set only when a keyword result is shown, and
     * it is used for paging and in sendGifMessage.
     */
    String pagingKeyword;
    /**
     * True while trending GIFs are shown. Only the constructor sets it to true, and the first
     * shown keyword result clears it.
     */
    boolean trending;
    /**
     * The last loaded page, counting from 1. Load-more asks for page + 1 and bumps this only when
     * the result is accepted.
     */
    int page;
    /**
     * Set when a page comes back with fewer than 30 items, which makes canLoadMore return false.
     */
    boolean reachedEnd;
    /**
     * Replaced when a new keyword's first page arrives, and appended to by trending and keyword
     * paging.
     */
    ArrayList<GifImage> gifs;
    /**
     * The screen height in px. It is the popup's full height and the baseline SearchCallback uses
     * to tell whether the keyboard covers the popup.
     */
    int popupHeight;

    public GifSearchPopup(Context context) {
        super(context);
        keyword = null;
        keywordPending = true;
        pagingKeyword = null;
        trending = true;
        page = 1;
        reachedEnd = false;
        gifs = new ArrayList<GifImage>();
        setFocusable(true);
        int popupWindowHeight = DensityUtils.dpToPx(context, 360.0F);
        // The same panel height is passed to the callback, so it can re-place the panel when the
        // keyboard changes.
        searchPanel = new SearchCallback(this, popupWindowHeight);
        setBackgroundDrawable(new ColorDrawable(Integer.MAX_VALUE));
        FrameLayout contentView = new FrameLayout(context);
        // A full-size empty view fills the popup behind the panel.
        contentView.addView(new View(context), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
        int[] rawScreenSize = new int[2];
        DensityUtils.getScreenSize(context, rawScreenSize);
        popupHeight = rawScreenSize[1];
        setWidth(rawScreenSize[0]);
        setHeight(popupHeight);
        // INPUT_METHOD_NEEDED lets the soft keyboard open for the panel's search field.
        setInputMethodMode(INPUT_METHOD_NEEDED);
        gifGrid = new SearchView(context);
        // The view holds the callback only weakly. The searchPanel field keeps the strong
        // reference that keeps it alive.
        gifGrid.callbackRef = new WeakReference<SearchPanelListener>(searchPanel);
        // The search panel sits at the bottom of the full-screen popup
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, popupWindowHeight);
        // For example, a 1920 px screen and a 720 px panel give a top margin of 1200.
        layoutParams.topMargin = popupHeight - popupWindowHeight;
        contentView.addView(gifGrid, layoutParams);
        setContentView(contentView);
        gifGrid.showLoading();
        this.gifs.clear();
        // Page 1 of 30 matches page = 1 above. TrendingCallback appends this page without bumping
        // the page number, so the next load-more asks for page 2.
        ValnezoSdkHandler.loadTrendingGifs(1, 30, new TrendingCallback(this));
        ValnezoSdkHandler.setLoadListener(new KeywordCallback() {
            @Override
            public final void onKeywords(List<String> hots) {
                gifGrid.setHotKeywords(hots);
            }

            @Override
            public final void onError(int errorCode, String errorMessage) {
                // A failed fetch is only logged, and the panel's hot keywords are left unchanged.
                Log.w("Valnezo", new StringBuilder("Hot keyword fetch failed ").append(errorCode).append(' ').append(
                    errorMessage).toString());
            }
        });
    }

    @Override
    public final void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Posted after the popup is shown. dismiss below posts the matching event on every dismiss
        // path, including onClose and onGifSelected.
        ValnezoSdkHandler.postEvent("trigerGifSearchWindow", new JSONObject());
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        ValnezoSdkHandler.postEvent("dismissGifSearchWindow", new JSONObject());
    }
}
