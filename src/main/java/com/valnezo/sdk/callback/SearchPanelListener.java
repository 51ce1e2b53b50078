/*
 * Events the GIF search panel sends to its controller, plus a check on whether more pages may
 * load.
 */
package com.valnezo.sdk.callback;

import com.ixdetec.baseframe.model.GifImage;

public interface SearchPanelListener {
    void onClose();

    void onKeywordSearch(String keyword);

    void onGifSelected(GifImage gifImage);

    boolean canLoadMore();

    void onLoadMore();

    void onKeyboardHeightChanged(int height);
}
