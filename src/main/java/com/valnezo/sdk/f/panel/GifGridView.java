package com.valnezo.sdk.f.panel;

import android.content.Context;

import com.valnezo.sdk.loader.PagedLoader;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.carousel.CarouselView;
import com.valnezo.sdk.visible.state.StatefulMedia;
import com.valnezo.sdk.widget.feed.StickerPanelItem;
import com.valnezo.sdk.widget.feed.StickerPanelPager;

import java.util.List;

/**
 * Size comes only from setItemWidth and setContainerSize; the measure specs from the parent are
 * ignored.
 */
public class GifGridView extends CarouselView<PagedLoader.PageItem, StickerPanelItem, StickerPanelPager> {

    private int measuredWidth = 0;
    private int measuredHeight = 0;

    private GifSelectListener listener;

    public GifGridView(Context context) {
        super(context);
        int px = DisplayUtils.dpToPx(context, 1.0F);
        strip = new StickerPanelPager(this);
        strip.setInsets(px, px, px);
        // -0x1 is 0xFFFFFFFF, opaque white.
        setBackgroundColor(-0x1);
    }

    public void setSelectListener(GifSelectListener listener) {
        this.listener = listener;
    }

    /**
     * A failed item retries its load. A ready item is reported as selected, but only if a listener
     * is set and the item still has data.
     */
    @Override
    protected void onItemTapped(StickerPanelItem item) {
        if (item.getStickerView().getState() == StatefulMedia.LoadState.FAILED) {
            item.loadSticker();
        } else if (item.getStickerView().getState() == StatefulMedia.LoadState.READY && listener != null) {
            PagedLoader.PageItem gif = item.getModel();
            if (gif != null) {
                listener.onGifSelected(item.getResultId(), gif);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setItemWidth(int width, boolean switchMode) {
        measuredWidth = width;
        // The viewport height is 3× the container height; 200 gives 600. It stays 0 until
        // setContainerSize has run.
        if (switchMode) {
            strip.setViewport(width, measuredHeight * 3);
        } else {
            strip.setViewport(width, 0);
        }
    }

    public void setContainerSize(int size) {
        // The strip reloads only when the size actually changes.
        if (size != measuredHeight) {
            measuredHeight = size;
            strip.setContainerSize(size);
            strip.loadMore();
        }
    }

    public int getItemWidth() {
        return measuredWidth;
    }

    public void setData(List<PagedLoader.PageItem> data) {
        strip.setData(data);
    }

    public void clear() {
        strip.clearAll();
    }

    public void setUpdateListener(Runnable listener) {
        strip.setUpdateListener(listener);
    }

    public int measureScrollOffset() {
        // Loads pending items first so the offset reflects the current content. The offset is
        // rounded to the nearest pixel.
        strip.loadMore();
        return Math.round(strip.getScrollOffset());
    }

    public void resetItems() {
        strip.clearAll();
        strip.loadMore();
        scrollStep();
    }

    public void updateItems() {
        strip.loadMore();
        scrollStep();
    }

    public interface GifSelectListener {
        void onGifSelected(String cursor, PagedLoader.PageItem item);
    }

}
