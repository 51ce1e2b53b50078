/*
 * Handles the first trending page requested by the popup's constructor. If the popup is still in
 * trending mode, it appends the GIFs and shows them on the main thread with the first-page flags.
 * It leaves page and reachedEnd alone, so the popup's page stays 1 and even a short first page
 * does not stop load-more.
 */
package com.valnezo.sdk.activity;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valnezo.sdk.callback.GifListCallback;
import com.ixdetec.baseframe.model.GifImage;

import java.util.ArrayList;

final class TrendingCallback implements GifListCallback {
    final GifSearchPopup popup;

    TrendingCallback(GifSearchPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onGifsLoaded(final ArrayList<GifImage> result) {
        // If a keyword result was already shown, trending is false and this late page is ignored.
        if (!popup.trending) return;
        popup.gifs.addAll(result);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                Log.e("POPWINDOW", "SHOWGIFS");
                popup.gifGrid.showResults(popup.gifs, true, true);
            }
        });
    }

    @Override
    public final void onLoadFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                Log.e("POPWINDOW", "SHOWFAIL");
                popup.gifGrid.showError();
            }
        });
    }
}
