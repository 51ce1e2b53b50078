/*
 * Holds one GifView that shows a single paged GIF item inside a GifGridView, as one element of an
 * item strip. When the strip calls onHidden, the view is added to the grid and loadSticker picks
 * an image URL by the item's type, recording a tracking id through Navigator.trackOpen for some
 * types. update places the view from the strip's start, end, offset, top and bottom values, and
 * detach takes it out of the grid again.
 */
package com.valnezo.sdk.widget.feed;

import android.content.Context;
import android.text.TextUtils;

import com.valnezo.sdk2.promotion.model.api.GifInfo;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.f.panel.GifGridView;
import com.valnezo.sdk.strip.StripItem;
import com.valnezo.sdk.loader.PagedLoader;
import com.valnezo.sdk.model.codec.EncodedText;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.widget.GifView;
import com.valnezo.sdk.widget.video.AssociationInfo;

public class StickerPanelItem extends StripItem<PagedLoader.PageItem> {

    private GifGridView container;
    private GifView stickerView;
    /**
     * An 8 dp padding, passed to every load call.
     */
    private final int padding;

    /**
     * Only set by type 1, 2 (with promotion) and 3 items, so a type 0 load keeps whatever id an
     * earlier load left here.
     */
    private String resultId;

    StickerPanelItem(GifGridView container) {
        this.container = container;
        final Context context = container.getContext();
        stickerView = new GifView(context);
        padding = DisplayUtils.dpToPx(context, 8);
    }

    public GifView getStickerView() {
        return stickerView;
    }

    public void loadSticker() {
        final PagedLoader.PageItem item = getModel();
        final GifInfo info = item.item;
        final EncodedText request = item.request;
        // Encrypted requests are reported with the fixed source "trending" instead of their own
        // source.
        final String source = request.encrypted ? "trending" : request.source;
        String url = null;
        String keyword = null;
        String resultTag = null;
        // Type 2 items load the ad URL, and they are tracked only when promotion data is present.
        if (info.type == 2 && info.ad != null) {
            url = info.ad.url;
            if (info.promotion != null) {
                keyword = info.promotion.guid;
                resultTag = "association";
                resultId = Navigator.trackOpen(keyword, resultTag, source, null);
            }
        } else if (info.type == 0 ||
                   info.type == 1 ||
                   info.type == 3) {
            // Preference order for the image is gifThumb, then thumb, then main.
            if (!TextUtils.isEmpty(info.gifThumb)) {
                url = info.gifThumb;
            } else if (!TextUtils.isEmpty(info.thumb)) {
                url = info.thumb;
            } else {
                url = info.main;
            }
            keyword = info.guid;
            // Type 0 items load without any tracking or association.
            if (info.type == 1) {
                resultTag = "association_1";
                resultId = Navigator.trackOpen(info.guid, resultTag, null, null);
            } else if (info.type == 3) {
                resultTag = "association_3";
                resultId = Navigator.trackOpen(info.guid, resultTag, null, null);
            }
        }
        // Other types, or a type 2 item without an ad, leave url null, and nothing is loaded.
        if (url != null) {
            // The association is attached only when a tracking tag was chosen above.
            final AssociationInfo association = resultTag != null ?
                    new AssociationInfo(keyword, resultId, resultTag, source) : null;
            stickerView.load(url, -1, -1, padding, false, association);
        }
    }

    public String getResultId() {
        return resultId;
    }

    @Override
    public void onHidden() {
        container.addView(stickerView);
        loadSticker();
    }

    @Override
    public boolean isVisible() {
        // Visibility means the view is currently a child of the grid.
        return container.indexOfChild(stickerView) >= 0;
    }

    @Override
    public void detach() {
        // removeViewInLayout removes the child without requesting a new layout pass.
        container.removeViewInLayout(stickerView);
    }

    @Override
    public void update() {
        // The horizontal edges are shifted by the strip offset and rounded to whole pixels. The
        // vertical edges are used as given.
        stickerView.layout(Math.round(start + offset), top, Math.round(end + offset), bottom);
    }
}
