/*
 * Receives a package's emoticon list for the package detail screen. On a zero error code it stores
 * the list on the screen and on its package model, hides the failure layout and builds the grid
 * with setupGrid. A thrown error or a nonzero code shows the failure layout instead, from which
 * the retry listener can start again.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.sdk.ResultCallback;

final class EmojiPackageEmoticonCallback implements ResultCallback<EmoticonPackage> {
    final EmojiPackageDetail packageDetail;

    EmojiPackageEmoticonCallback(EmojiPackageDetail packageDetail) {
        this.packageDetail=packageDetail;
    }

    @Override
    public void onError(Throwable arg1) {
        packageDetail.failedLoadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(ApiResponseObject<EmoticonPackage> response) {
        if (response.getErrorCode().intValue() == 0) {
            this.packageDetail.emoticons = response.getData().getEmoticions();
            this.packageDetail.emoticonPackage.setEmoticions(this.packageDetail.emoticons);
            // 8 is View.GONE, so the failure layout is hidden just as the retry listener hides it
            // before calling init.
            this.packageDetail.failedLoadLayout.setVisibility(8);
            this.packageDetail.setupGrid();
            return;
        }
        this.packageDetail.failedLoadLayout.setVisibility(View.VISIBLE);
        KJLoger.debug("errorcode=" + response.getErrorCode() + "when getPackageEmoticion");
    }

}
