/*
 * Starts a package download when the detail screen's button is clicked. The button then goes into
 * its in-progress state at zero and is disabled, so a second tap cannot start another download.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

final class EmojiDetailDownloadClickListener implements View.OnClickListener {
    final EmojiDetail detail;

    @Override
    public final void onClick(View view) {
        // A null or empty guid starts nothing and leaves the button as it was.
        if (detail.emojiPackage.getGuid() != null && !detail.emojiPackage.getGuid().equals("")) {
            EmojiDetail.downloadPackage(detail,detail.emojiPackage.getGuid());
            detail.downloadButton.setState(1);
            detail.downloadButton.updateProgress("下载", 0.0f);
            detail.downloadButton.setEnabled(false);
        }
    }

    EmojiDetailDownloadClickListener(EmojiDetail detail) {
        this.detail=detail;
    }
}
