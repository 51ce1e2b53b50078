/*
 * Mirrors download events onto the detail screen's button, but only for the package the screen
 * currently shows. A DOWNLOADING event keeps the button disabled and shows a rounded percentage. A
 * DONE event shows the finished label and color, keeps the button disabled and marks the package
 * model as downloaded.
 */
package com.ixdetec.bqmmsdk.ui.store;

import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.EmojiDownloadObserver;

final class EmojiDetailDownloadListener extends EmojiDownloadObserver {
    private float progress;
    final EmojiDetail detail;

    EmojiDetailDownloadListener(EmojiDetail detail) {
        this.detail=detail;
    }

    @Override
    public final void onStatusChanged(EmojiDownEntry emojiDownEntry) {
        // Until the package response has set mEmoticonPackage there is no guid to compare against,
        // so every event is dropped.
        if (detail.mEmoticonPackage == null) {
            return;
        }
        if (!emojiDownEntry.getEmoticonPackage().getGuid().equals(detail.mEmoticonPackage.getGuid())) {
            return;
        }
        if (emojiDownEntry.status.equals(EmojiDownEntry.DownLoadStatus.DOWNLOADING)) {
            detail.downloadButton.setEnabled(false);
            detail.downloadButton.setState(1);
            this.progress = emojiDownEntry.getProgress() / emojiDownEntry.getTotal_size();
            // Math.round turns the fraction into a whole percent: 0.256 * 100 = 25.6, which rounds
            // to 26.
            detail.downloadButton.updateProgress("下载中", Math.round(this.progress * 100.0f));
            detail.downloadButton.setStateColor(-1);
        } else if (emojiDownEntry.status.equals(EmojiDownEntry.DownLoadStatus.DONE)) {
            this.progress = 0.0f;
            detail.downloadButton.updateProgress("下载完成", this.progress);
            detail.downloadButton.setCurrentText("已下载");
            detail.downloadButton.setStateColor(-4408132);
            detail.downloadButton.setState(0);
            detail.downloadButton.setEnabled(false);
            // Setting downstate "1" records the finished download on the shared package model as
            // well as on the button. Statuses other than DOWNLOADING and DONE change nothing.
            detail.mEmoticonPackage.setDownstate("1");
        }
    }
}
