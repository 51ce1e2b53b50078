/*
 * Handles the response that loads a package's details for the detail screen. A successful response
 * that carries data becomes mEmoticonPackage. It is also copied field by field into a new
 * EmojiPackage, which bindPackageInfo then presents. A thrown error or a nonzero error code clears
 * both loading indicators and shows the failure layout instead.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.sdk.ResultCallback;

final class EmojiDetailPackageCallback implements ResultCallback<EmoticonPackage> {
    final EmojiDetail detail;

    EmojiDetailPackageCallback(EmojiDetail detail) {
        this.detail=detail;
    }

    @Override
    public void onError(Throwable arg1) {
        // The loading dialog and the inline loading layout are both cleared before the failure
        // layout appears.
        detail.dismissLoading();
        detail.loadingLayout.setVisibility(View.GONE);
        detail.failedLoadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResult(ApiResponseObject<EmoticonPackage> response) {
        if (response.getErrorCode().intValue() == 0) {
            // A zero error code with null data does nothing at all. Loading stays visible and no
            // failure layout is shown, because the instanceof test is false for null.
            if (response.getData() == null || !(response.getData() instanceof EmoticonPackage)) {
            } else {
                detail.mEmoticonPackage = (EmoticonPackage) response.getData();
                detail.emojiPackage = new EmojiPackage();
                detail.emojiPackage.setAuthor(((EmoticonPackage) response.getData()).getAuthor());
                detail.emojiPackage.setBanner(((EmoticonPackage) response.getData()).getBanner());
                detail.emojiPackage.setChatIcon(((EmoticonPackage) response.getData()).getChatIcon());
                detail.emojiPackage.setCopyright(((EmoticonPackage) response.getData()).getCopyright());
                detail.emojiPackage.setCover(((EmoticonPackage) response.getData()).getCover());
                detail.emojiPackage.setName(((EmoticonPackage) response.getData()).getName());
                detail.emojiPackage.setGuid(((EmoticonPackage) response.getData()).getGuid());
                detail.emojiPackage.setPromotion(((EmoticonPackage) response.getData()).getPromotion());
                // bindPackageInfo is called only after both mEmoticonPackage and emojiPackage have
                // been filled in.
                EmojiDetail.bindPackageInfo(detail);
            }
        } else {
            // A nonzero code swaps the loading view for the failure layout, as onError does for a
            // thrown error.
            KJLoger.debug("errorcode=" + response.getErrorCode() + "when getPackageEmoticion");
            detail.dismissLoading();
            detail.loadingLayout.setVisibility(View.GONE);
            detail.failedLoadLayout.setVisibility(View.VISIBLE);
        }
    }
}
