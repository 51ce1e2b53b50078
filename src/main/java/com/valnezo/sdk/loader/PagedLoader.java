/*
 * Loads GIF items page by page through ValnezoCore.requestGifs and keeps them in one list along
 * with paging state. refresh and load clear the list and ask for page 1; loadMore asks for the
 * next page using the stored refreshed flag and cursor. Each request is remembered as the single
 * pending one. A response is applied only if its request still matches the pending one; it then
 * appends items, copies the paging state from the request and tells the listener. refresh, load
 * and both response handlers run under the object's lock.
 */
package com.valnezo.sdk.loader;

import android.text.TextUtils;

import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.model.codec.EncodedText;
import com.valnezo.common.model.Sizable;
import com.valnezo.a.promotion.GifListCallback2;
import com.valnezo.sdk2.promotion.model.api.GifInfo;

import java.util.ArrayList;

/**
 * Pagination loader for items.
 */
public class PagedLoader {
    public interface Listener {
        void onLoaded(PagedLoader loader, GifInfo[] result);

        void onFailed();
    }

    /**
     * Loaded item paired with the {@link EncodedText} request that produced it.
     */
    public static class PageItem implements Sizable {
        /**
         * The request whose page this item came from.
         */
        public final EncodedText request;
        public final GifInfo item;

        private PageItem(final EncodedText request, final GifInfo item) {
            this.request = request;
            this.item = item;
        }

        @Override
        public void getDimensions(int[] sizes) {
            item.getDimensions(sizes);
        }
    }

    /**
     * Appended across pages; cleared by refresh and load.
     */
    public final ArrayList<PageItem> items = new ArrayList<>();
    private int pageSize;
    private boolean cacheEnabled;

    private Listener listener;

    /**
     * The one pending request, null when none is in flight; each new request replaces it, which
     * makes earlier ones stale.
     */
    private EncodedText request = null;
    private int page = 0;
    private boolean refreshed = false;
    private String cursor = null;
    /**
     * Starts true; after each page it stays true only if that page returned a full pageSize
     * results.
     */
    private boolean hasMore = true;

    public PagedLoader(int pageSize, boolean cacheEnabled) {
        this.pageSize = pageSize;
        this.cacheEnabled = cacheEnabled;
    }

    public synchronized void refresh() {
        items.clear();
        page = 0;
        hasMore = true;

        // Asks for page 1 with the first flag true and no cursor; responses to older requests are
        // dropped because request now points here.
        final EncodedText item = new EncodedText(true, null, 1);
        request = item;
        ValnezoCore.requestGifs(item, cacheEnabled, pageSize, true, new GifListCallback2() {
            @Override
            public void onLoaded(GifInfo[] result) {
                onPageLoaded(item, result);
            }

            @Override
            public void onError(int requestCode, String msg) {
                onPageFailed(item);
            }
        });
    }

    public synchronized void load(String cursor, boolean encrypt) {
        items.clear();
        page = 0;
        hasMore = true;

        // Like refresh, but starts from the given cursor with the first flag false and passes the
        // caller's encrypt choice instead of true.
        final EncodedText item = new EncodedText(false, cursor, 1);
        request = item;
        ValnezoCore.requestGifs(item, cacheEnabled, pageSize, encrypt, new GifListCallback2() {
            @Override
            public void onLoaded(GifInfo[] result) {
                onPageLoaded(item, result);
            }

            @Override
            public void onError(int requestCode, String msg) {
                onPageFailed(item);
            }
        });
    }

    public void loadMore() {
        // Does nothing once a short page has been seen. Example: after page 1 loads, page is 1, so
        // this asks for level 2 with the saved refreshed flag and cursor.
        if (hasMore) {
            EncodedText item = new EncodedText(refreshed, cursor, page + 1);
            request = item;
            ValnezoCore.requestGifs(item, cacheEnabled, pageSize, true, new GifListCallback2() {
                @Override
                public void onLoaded(GifInfo[] result) {
                    onPageLoaded(item, result);
                }

                @Override
                public void onError(int requestCode, String msg) {
                    onPageFailed(item);
                }
            });
        }
    }

    private synchronized void onPageLoaded(EncodedText item, GifInfo[] result) {
        if (request == null || !TextUtils.equals(item.encoded, request.encoded)) {
            // Stale response: no request is pending, or a newer one has replaced it.
            return;
        }
        // Loaded: store items and paging state, then notify the listener.
        for (GifInfo info : result) {
            // Null entries are skipped but still count toward result.length below.
            if (info == null) {
                continue;
            }
            items.add(new PageItem(item, info));
        }
        request = null;
        // Paging state comes from the request, not the response, so the next loadMore continues
        // from this page.
        refreshed = item.encrypted;
        cursor = item.source;
        page = item.level;
        // Example: with pageSize 20, a result of 20 keeps hasMore true even if two entries are
        // null; a result of 13 makes it false.
        hasMore = result.length == pageSize;

        if (listener != null) {
            // The listener receives the raw array, nulls included.
            listener.onLoaded(this, result);
        }
    }

    private synchronized void onPageFailed(EncodedText item) {
        if (request == null || !TextUtils.equals(item.encoded, request.encoded)) {
            // Stale response: no request is pending, or a newer one has replaced it.
            return;
        }
        // Failed: clear the pending request and notify the listener.
        request = null;
        // Paging state is left as it was, so a later loadMore asks for the same page again.
        if (listener != null) {
            listener.onFailed();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Resets paging state; loaded items and the pending request are kept.
     */
    public void reset() {
        page = 0;
        refreshed = false;
        cursor = null;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public int getPage() {
        return page;
    }

    public boolean getRefreshed() {
        return refreshed;
    }

    public String getCursor() {
        return cursor;
    }

    public int getPageSize() {
        return pageSize;
    }
}
