/*
 * Tracks download events for the package detail screen and updates its download button for the
 * package it shows, ignoring events for other guids. A DOWNLOADING event keeps the button disabled
 * and shows the rounded percentage. A DONE event shows the finished label and color, keeps the
 * button disabled and marks the package's downstate "1".
 */
package com.ixdetec.bqmmsdk.ui.store;

import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.EmojiDownloadObserver;

final class EmojiPackageDownloadListener extends EmojiDownloadObserver {
    private float progress;
    final EmojiPackageDetail packageDetail;

    EmojiPackageDownloadListener(EmojiPackageDetail packageDetail) {
        this.packageDetail=packageDetail;
    }

    @Override
    public final void onStatusChanged(EmojiDownEntry emojiDownEntry) {
        if (emojiDownEntry.getEmoticonPackage().getGuid().equals(this.packageDetail.emoticonPackage.getGuid())){
            // Statuses other than DOWNLOADING and DONE fall through without touching the button.
            if (emojiDownEntry.status.equals(EmojiDownEntry.DownLoadStatus.DOWNLOADING)) {
                this.packageDetail.downloadButton.setEnabled(false);
                this.packageDetail.downloadButton.setState(1);
                this.progress = emojiDownEntry.getProgress() / emojiDownEntry.getTotal_size();
                // Math.round turns the fraction into a whole percent: 0.256 * 100 = 25.6, which
                // rounds to 26.
                this.packageDetail.downloadButton.updateProgress("下载中", Math.round(this.progress * 100.0f));
                this.packageDetail.downloadButton.setStateColor(-1);
            }else if (emojiDownEntry.status.equals(EmojiDownEntry.DownLoadStatus.DONE)) {
                // Progress is reset to zero so no stale fraction remains after completion.
                this.progress = 0.0f;
                this.packageDetail.downloadButton.updateProgress("下载完成", this.progress);
                this.packageDetail.downloadButton.setCurrentText("已下载");
                this.packageDetail.downloadButton.setStateColor(-4408132);
                this.packageDetail.downloadButton.setState(0);
                this.packageDetail.downloadButton.setEnabled(false);
                this.packageDetail.emoticonPackage.setDownstate("1");
            }
        }
    }
}
