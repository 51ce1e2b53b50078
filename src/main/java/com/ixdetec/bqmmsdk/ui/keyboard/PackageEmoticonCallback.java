/*
 * Handles the package-details response for EmojiDownloadFragment. With error code 0 it stores the
 * returned emoticons on the fragment and, when both callback and package exist, hands them to
 * preloadCallback with the package guid. It then converts them to Emoji objects and builds the
 * preview pages. Non-zero codes and call errors are only logged, so the fragment then shows no
 * pages.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.sdk.ApiCallback;

import java.util.List;

final class PackageEmoticonCallback implements ApiCallback<EmoticonPackage> {
    final EmojiDownloadFragment fragment;

    PackageEmoticonCallback(EmojiDownloadFragment fragment2) {
        fragment = fragment2;
    }

    @Override
    public final void onError(Throwable arg0) {
        KJLoger.debug("onError when getPackageEmoticion");
    }

    @Override
    public final void onResponse(ApiResponseObject<EmoticonPackage> object) {
        if (object.getErrorCode().intValue() == 0) {
            fragment.emojis = object.getData().getEmoticions();
            // An empty or missing list stops here, before the preload callback and page building.
            if (fragment.emojis == null || fragment.emojis.size() <= 0) {
                return;
            }
            if (fragment.preloadCallback != null && fragment.emojiPackage != null) {
                fragment.preloadCallback.onInitPreloadData(fragment.emojiPackage.getGuid(), fragment.emojis);
            }
            List<Emoji> localEmojis = EmojiDownloadFragment.convertToEmojis(fragment.emojis);
            fragment.setupPages(localEmojis);
            return;
        }
        KJLoger.debug("errorcode=" + object.getErrorCode() + " when getPackageEmoticion");
    }
}
