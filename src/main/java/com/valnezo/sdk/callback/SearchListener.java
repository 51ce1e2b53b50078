package com.valnezo.sdk.callback;

import com.valnezo.sdk.model.codec.EncodedText;
import com.valnezo.sdk2.promotion.model.api.GifInfo;

/**
 * What the search panel view asks of its owner: close, search a keyword, a GIF picked from a result
 * page, and the next page (loadMore).
 */
public interface SearchListener {

    void onClose();

    void onSearch(String keyword);

    void onItemClick(String cursor, EncodedText encoded, GifInfo gif);

    boolean canLoadMore();

    void loadMore();
}
