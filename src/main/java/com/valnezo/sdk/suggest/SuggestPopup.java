/*
 * Debounced GIF suggestions for an EditText. bind must run first: it creates the popup, registers
 * this as the text watcher and makes the instance the static current one. afterTextChanged stores
 * the trimmed text as keyword and reschedules searchTask on the main handler. The task searches
 * page 1, and results are posted back to the main thread before onResults shows or extends the
 * popup. Scrolling asks for further pages through the popup listener, and the loading and lastPage
 * flags keep these requests from overlapping or going on past the end.
 */
package com.valnezo.sdk.suggest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.ValnezoSdkHandler;
import com.valnezo.sdk.callback.GifListCallback;
import com.valnezo.sdk.gifsearch.GifSearchPopup;
import com.ixdetec.baseframe.model.GifImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * GIF suggestions above the input box: what is typed is searched (only white-listed words), and
 * the results are shown in a strip above the anchor view. Picking one sends it and clears the box.
 */
public final class SuggestPopup implements TextWatcher {

    /**
     * Results asked for per request; a shorter page marks the last one. The same value goes to
     * sendGifMessage along with the index.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * Delay in ms; a search starts only after typing has paused this long.
     */
    private static final long DELAY = 500;

    /**
     * A weak reference, so the static field does not keep the last bound popup and its context
     * alive.
     */
    private static WeakReference<SuggestPopup> current = new WeakReference<SuggestPopup>(null);

    private final Context context;
    /**
     * Handler on the main looper: the debounced task runs here, and search callbacks are posted
     * here before they touch any field.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GifSearchPopup popup;
    private EditText input;
    private View anchor;
    private String keyword;
    private int page;
    private boolean loading;
    private boolean lastPage;

    public SuggestPopup(Context context) {
        this.context = context;
    }

    public static void dismissInstance() {
        SuggestPopup popup = current.get();
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void bind(EditText inputText, View parentView) {
        input = inputText;
        anchor = parentView;
        popup = new GifSearchPopup(context, this);
        popup.setWidth(parentView.getResources().getDisplayMetrics().widthPixels);
        // The popup is full screen width and 90dp high; onResults uses this height to place it
        // above the anchor.
        popup.setHeight(DensityUtils.dpToPx(context, 90));
        popup.setListener(new GifSearchPopup.Listener() {
            @Override
            public void onRequestMore() {
                // page is the last page that onResults applied, so each scroll request asks for
                // the one after it.
                if (!loading && !lastPage && keyword != null) {
                    search(keyword, page + 1);
                }
            }
        });
        inputText.addTextChangedListener(this);
        // Replaces the static reference, so dismissInstance reaches only the most recently bound
        // instance.
        current = new WeakReference<SuggestPopup>(this);
    }

    public void onItemClicked(GifImage gif, int index) {
        // keyword is read before the box is cleared; clearing fires afterTextChanged with empty
        // text, which sets keyword to null.
        ValnezoSdkHandler.sendGifMessage(false, keyword, index, PAGE_SIZE, gif);
        dismiss();
        if (input != null) {
            input.setText("");
        }
    }

    private final Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            // keyword is read when the task runs, so the search uses the text as it stands after
            // the delay.
            search(keyword, 1);
        }
    };

    private void search(final String word, final int requestPage) {
        // Cleared again on the main thread by either callback.
        loading = true;
        ValnezoSdkHandler.searchGifs(word, requestPage, PAGE_SIZE, false, new GifListCallback() {
            @Override
            public void onGifsLoaded(final ArrayList<GifImage> result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResults(word, requestPage, result);
                    }
                });
            }

            @Override
            public void onLoadFailed() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request only frees the flag; the popup keeps what it already
                        // showed.
                        loading = false;
                    }
                });
            }
        });
    }

    private void onResults(String word, int resultPage, ArrayList<GifImage> gifs) {
        // Cleared before the staleness check, so a dropped reply still lets the next request
        // through.
        loading = false;
        // A reply for a keyword that is no longer in the box is dropped.
        if (!TextUtils.equals(word, keyword)) {
            return;
        }
        page = resultPage;
        // Example: 5 results give lastPage true; exactly 8 leave it false, even if the next page
        // turns out empty.
        lastPage = gifs.size() < PAGE_SIZE;
        if (resultPage == 1) {
            if (gifs.isEmpty()) {
                // An empty first page closes the strip instead of showing nothing.
                dismiss();
                return;
            }
            popup.show(word, gifs, gifs.size());
            // show refreshes the content every time, but the popup is placed only when it is not
            // already showing and the anchor is attached to a window.
            if (!popup.isShowing() && anchor != null && anchor.getWindowToken() != null) {
                int[] location = new int[2];
                anchor.getLocationInWindow(location);
                // The y value is the anchor's top minus the popup height. Example: anchor top
                // 1500px and height 270px give y 1230, so the strip sits right above the anchor.
                popup.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] - popup.getHeight());
            }
        } else {
            // Pages after the first go to the already open popup rather than replacing its list.
            popup.updateResults(gifs, resultPage);
        }
    }

    private void dismiss() {
        // Also drops a search still waiting out its delay, so it will not run and show the strip
        // again.
        handler.removeCallbacks(searchTask);
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit restarts the delay, so only the last pause in typing triggers a search.
        handler.removeCallbacks(searchTask);
        String text = s.toString().trim();
        // Whitespace-only text counts as empty once trimmed.
        if (text.length() == 0) {
            keyword = null;
            dismiss();
            return;
        }
        keyword = text;
        handler.postDelayed(searchTask, DELAY);
    }
}
