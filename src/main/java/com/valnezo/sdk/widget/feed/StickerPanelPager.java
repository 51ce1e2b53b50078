/*
 * Item strip that creates StickerPanelItems bound to one GifGridView, and extends the strip when
 * more pages arrive.
 */
package com.valnezo.sdk.widget.feed;

import com.valnezo.sdk.f.panel.GifGridView;
import com.valnezo.sdk.loader.PagedLoader;
import com.valnezo.sdk.strip.ItemStrip;

public class StickerPanelPager extends ItemStrip<PagedLoader.PageItem, StickerPanelItem> {

    private GifGridView host;

    public StickerPanelPager(GifGridView host) {
        this.host = host;
    }

    /**
     * Handles items appended after headCount. If the tail sits exactly at the old headCount, one
     * item is created there spanning tailEdge to tailEdge plus its size. The sizes of all new
     * items are then added to scrollOffset, and headCount moves up to the count. Example:
     * headCount 10 and count 14 adds the sizes of items 10 to 13. A count that has not grown
     * changes nothing.
     */
    public void loadMore() {
        final int count = getItemCount();
        if (count > headCount) {
            if (tailIndex == headCount) {
                tailEdgePrev = tailEdge + getItemSize(headCount);
                items.addLast(obtainItem(tailIndex, tailEdge, tailEdgePrev));
            }
            for (int i = headCount; i < count; i++) {
                scrollOffset += getItemSize(i);
            }
            headCount = count;
        }
    }

    @Override
    protected StickerPanelItem createItem() {
        // Every item shares the same host grid.
        return new StickerPanelItem(host);
    }
}
