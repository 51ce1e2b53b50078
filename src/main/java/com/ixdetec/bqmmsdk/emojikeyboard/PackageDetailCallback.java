package com.ixdetec.bqmmsdk.emojikeyboard;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.remote.ResponseCallback;
import com.valnezo.store.api.model.StickerPackage;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Receives the package details fetched by FacePageFragment.getEmojis, fills the fragment's item
 * list and builds its pages.
 */
final class PackageDetailCallback extends ResponseCallback {
    private FacePageFragment fragment;

    PackageDetailCallback(final FacePageFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onFailure(final int errorCode, final String errorMessage) {
        // A failure only logs; the fragment has no pages, and its download button does nothing
        // while the list is empty.
        Logger.log("onError " + errorCode + ' ' + errorMessage + " when getPackageDetail");
    }

    @Override
    public final void onSuccess(final Object object, final long totalSize) {
        StickerPackage pack = (StickerPackage) object;
        List stickers = pack.getEmojis();
        // The full list is stored before the preview is cut, so the download and the listener get
        // every item.
        fragment.emojis = DensityUtils.toEmojis(stickers);
        if (fragment.emojis == null || fragment.emojis.size() <= 0) {
            return;
        }
        if (fragment.initListener != null && fragment.emojiPackage != null) {
            fragment.initListener.onInitPreloadData(fragment.emojiPackage.getGuid(), fragment.emojis);
        }
        List<Emoji> showEmojis = FacePageFragment.limitPreview(fragment.emojis);
        fragment.initPages(showEmojis);
    }
}
