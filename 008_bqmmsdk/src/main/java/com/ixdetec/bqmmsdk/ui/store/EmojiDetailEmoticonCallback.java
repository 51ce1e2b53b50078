/*
 * Receives the emoticon list for the package on the detail screen. On success it stores the list
 * on the screen and on its package model, then renders it. It reports a download event when the
 * package has a non-empty guid. On a thrown error or a nonzero error code it logs the failure and
 * restores the download button to its enabled idle state, so the user can press it again.
 */
package com.ixdetec.bqmmsdk.ui.store;

import com.ixdetec.baseframe.utils.KJLoger;
import com.ixdetec.bqmmsdk.sdk.EmojiSdkReporter;
import com.ixdetec.sop.api.models.ApiResponseObject;
import com.ixdetec.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.sop.api.sdk.ResultCallback;

final class EmojiDetailEmoticonCallback implements ResultCallback<EmoticonPackage> {
    final EmojiDetail detail;

    EmojiDetailEmoticonCallback(EmojiDetail detail) {
        this.detail=detail;
    }

    @Override
    public void onError(Throwable arg1) {
        KJLoger.debug("there are a error when getPackageEmoticion");
        // This is the same reset as the nonzero-code branch below, so both failure paths leave the
        // button identical.
        detail.downloadButton.setState(0);
        detail.downloadButton.setStateColor(-13186378);
        detail.downloadButton.setCurrentText("下载");
        detail.downloadButton.setEnabled(true);
    }

    @Override
    public void onResult(ApiResponseObject<EmoticonPackage> response) {
        if (response.getErrorCode().intValue() == 0) {
            // The list is kept on detail.emoticons and also set on mEmoticonPackage before
            // showEmoticons renders it.
            detail.emoticons = response.getData().getEmoticions();
            detail.mEmoticonPackage.setEmoticions(detail.emoticons);
            EmojiDetail.showEmoticons(detail);
            if (detail.emojiPackage.getGuid() != null && !detail.emojiPackage.getGuid().equals("")){
                EmojiSdkReporter.report(detail.emojiPackage.getGuid(), "download");
            }
        } else {
            KJLoger.debug("errorcode=" + response.getErrorCode() + "when getPackageEmoticion");
            detail.downloadButton.setState(0);
            detail.downloadButton.setStateColor(-13186378);
            detail.downloadButton.setCurrentText("下载");
            detail.downloadButton.setEnabled(true);
        }
    }
}
