package com.valnezo.sdk.f.panel;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.valnezo.sdk2.promotion.model.api.GifInfo;
import com.valnezo.sticker.model.StickerInfo;
import com.valnezo.task.MainThread;
import com.valnezo.util.ValueHolder;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.callback.SearchListener;
import com.valnezo.sdk.callback.StringsCallback;
import com.valnezo.sdk.loader.PagedLoader;
import com.valnezo.sdk.model.codec.EncodedText;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.popup.GifSearchPopup;
import com.valnezo.sdk.widget.view.SearchView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Full-size overlay: a tap-to-dismiss backdrop with the search view pinned to the bottom. It moves
 * the search view above the soft keyboard while the keyboard is open.
 */
public class SearchPanel extends RelativeLayout {
    private final GifSearchPopup presenter;
    private final SearchView searchView;
    private final Rect hitRect = new Rect();
    private final int[] location = new int[2];

    private PagedLoader searchModel = new PagedLoader(30, false);

    private boolean keyboardVisible = false;
    private boolean skipNextDraw = false;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Acts only when the keyboard state flips, so repeated layout passes with the same state
        // never re-run the presenter callbacks or re-apply layout.
        @Override
        public void onGlobalLayout() {
            SearchPanel.this.getLocationOnScreen(location);
            final int top = location[1];
            final int height = getRootView().getHeight();

            DisplayUtils.getScreenSize(getContext(), location);
            final int screenHeight = location[1];

            // A large gap below the root view is taken as the soft keyboard being shown.
            if (location[1] - (top + height) > screenHeight * 0.15) {
                if (!keyboardVisible) {
                    // Set before the layout change so the pending frame, still laid out for the
                    // old keyboard state, is dropped by preDrawListener.
                    skipNextDraw = true;
                    keyboardVisible = true;
                    presenter.enableInput();
                    adjustForKeyboard(height);
                }
            } else if (keyboardVisible) {
                skipNextDraw = true;
                keyboardVisible = false;
                presenter.disableInput();
                restoreBottom();
            }
        }
    };

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        // One-shot: returning false cancels just the current draw pass and clears the flag, so the
        // next pass draws normally.
        @Override
        public boolean onPreDraw() {
            if (skipNextDraw) {
                skipNextDraw = false;
                return false;
            }
            return true;
        }
    };

    public SearchPanel(GifSearchPopup presenter) {
        super(presenter.getActivity());
        this.presenter = presenter;

        searchModel.setListener(new GifLoadCallback(this));

        final Activity ctx = presenter.getActivity();
        RelativeLayout panel = this;

        final int searchHeight = DisplayUtils.dpToPx(ctx, 360.0F);
        final View backdrop = new View(ctx);
        RelativeLayout.LayoutParams backlayout = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backdrop.setBackgroundColor(Integer.MAX_VALUE);
        panel.addView(backdrop, backlayout);

        // 点击事件
        backdrop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        DisplayUtils.getScreenSize(ctx, new int[2]);

        searchView = new SearchView(ctx, searchModel.items);

        searchView.setListener(new PanelListener());

        RelativeLayout.LayoutParams searchlayout = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, searchHeight);
        searchlayout.addRule(ALIGN_PARENT_BOTTOM);
        panel.addView(searchView, searchlayout);

        // The keyword list and the first page of results are requested together. The view shows
        // loading until results or an error arrive.
        ValnezoCore.fetchKeywords(new SearchResultListener(this));

        searchView.showLoading();
        searchModel.refresh();
    }

    /**
     * The observers are registered only while attached and removed on detach, so the tree observer
     * does not keep a detached panel alive.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
    }

    private void dismiss() {
        ValnezoCore.unregisterKeyboard(presenter);
    }

    public EditText getEditText() {
        return searchView.getSearchEdit();
    }

    /**
     * Pins the search view to the top with a margin that puts its bottom edge at kbTop. For
     * example, kbTop 1200, hit-rect top 100 and panel height 700 give a margin of 400. Returns
     * true if the margin already matched and nothing was changed.
     */
    public boolean adjustForKeyboard(int kbTop) {
        searchView.showDropdownKeywords();
        getHitRect(hitRect);

        boolean alreadyAdjusted = true;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
        final int margin = kbTop - hitRect.top - searchView.getPreferredHeight();
        if (params.topMargin != margin) {
            alreadyAdjusted = false;
            // ALIGN_PARENT_BOTTOM must be cleared, or with ALIGN_PARENT_TOP also set the view
            // would stretch between both edges.
            params.addRule(ALIGN_PARENT_BOTTOM, 0);
            params.addRule(ALIGN_PARENT_TOP);
            params.topMargin = margin;
            searchView.setLayoutParams(params);
        }
        return alreadyAdjusted;
    }

    /**
     * Puts the search view back at the parent's bottom with no margin. Returns true if the top
     * margin was already 0.
     */
    public boolean restoreBottom() {
        searchView.hideDropdownKeywords();
        boolean alreadyRestored = true;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchView.getLayoutParams();
        if (params.topMargin != 0) {
            alreadyRestored = false;
            params.addRule(ALIGN_PARENT_TOP, 0);
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.topMargin = 0;
            searchView.setLayoutParams(params);
        }
        return alreadyRestored;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key up only and is consumed, so nothing behind the panel sees it. The
        // matching key down still goes to the superclass.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Holds the panel weakly so a pending keyword request does not keep a dismissed panel alive.
     * The result is posted to the main thread because it touches views.
     */
    private static class SearchResultListener extends ValueHolder<WeakReference<SearchPanel>> implements StringsCallback {

        private SearchResultListener(SearchPanel panel) {
            super(new WeakReference<>(panel));
        }

        @Override
        public void onResult(final List<String> keys) {
            MainThread.handler.post(new Runnable() {
                @Override
                public void run() {
                    SearchPanel p = get().get();
                    if (p != null) {
                        p.searchView.setHotKeywords(keys);
                    }
                }
            });
        }

        /**
         * On error the keyword list is left as it was.
         */
        @Override
        public void onError(int i, String msg) {
        }
    }

    /**
     * Weak reference and main-thread posting for the same reasons as SearchResultListener. A
     * result that arrives after the panel is collected is dropped.
     */
    private static class GifLoadCallback implements PagedLoader.Listener {
        private final WeakReference<SearchPanel> ref;

        private GifLoadCallback(SearchPanel panel) {
            this.ref = new WeakReference<>(panel);
        }

        @Override
        public void onLoaded(PagedLoader searchModel, final GifInfo[] gifs) {
            MainThread.handler.post(new Runnable() {
                @Override
                public void run() {
                    SearchPanel panel = GifLoadCallback.this.ref.get();
                    if (panel != null) {
                        panel.searchView.showResults(panel.searchModel.getRefreshed(), panel.searchModel.getCursor());
                    }
                }
            });
        }

        @Override
        public void onFailed() {
            MainThread.handler.post(new Runnable() {
                @Override
                public void run() {
                    SearchPanel panel = GifLoadCallback.this.ref.get();
                    if (panel != null) {
                        Log.w("Valnezo", "Gif search failed.");
                        panel.searchView.showErrorView();
                    }
                }
            });
        }
    }

    private class PanelListener implements SearchListener {
        @Override
        public void onClose() {
            dismiss();
        }

        @Override
        public void onSearch(String keyword) {
            // A new keyword is logged once per search, as a single "keyword" parameter.
            searchView.showLoading();
            HashMap<String, String> params = new HashMap<>(1);
            params.put("keyword", keyword);
            ValnezoCore.logEvent("searchGIF", params);
            searchModel.load(keyword, true);
        }

        @Override
        public void onItemClick(String cursor, EncodedText encoded, GifInfo gif) {
            // Types 0, 1 and 3 are sent as stickers. Any other type acts only when it carries an
            // ad with an action; otherwise the click does nothing.
            if (gif.type == 0 || gif.type == 1 || gif.type == 3) {
                StickerInfo info = new StickerInfo();
                info.setExtra(encoded.encoded);
                info.setGuid(gif.guid);
                info.setText(gif.text);
                info.setThumb(gif.thumb);
                info.setGifThumb(gif.gifThumb);
                info.setMain(gif.main);
                info.setWidth(gif.width);
                info.setHeight(gif.height);
                info.setMd5(gif.md5);
                info.setClassify(gif.classify);
                // Only the exact string "1" counts as animated. Null or any other value gives
                // false.
                info.setAnimated(TextUtils.equals(gif.animated, "1"));
                info.setFsize(gif.fsize);

                ValnezoCore.sendGifEvent(searchModel.getRefreshed(),
                        searchModel.getCursor(), encoded.level, searchModel.getPageSize(), info);
                dismiss();
            } else if (gif.ad != null && gif.ad.action != null) {
                // A refreshed loader is reported as trending. Otherwise the ad click is reported
                // as a search, with the loader's cursor.
                if (searchModel.getRefreshed()) {
                    Navigator.openAction((Activity) getContext(), gif.ad.action, gif.ad.id, "trending_adclick", "trending", cursor);
                } else {
                    Navigator.openAction((Activity) getContext(), gif.ad.action, gif.ad.id, "search_adclick", searchModel.getCursor(), cursor);
                }
            }
        }

        @Override
        public boolean canLoadMore() {
            return searchModel.getHasMore();
        }

        @Override
        public void loadMore() {
            searchModel.loadMore();
        }
    }
}
