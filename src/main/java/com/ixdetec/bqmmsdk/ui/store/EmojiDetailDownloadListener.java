/*
 * Observes download entries and mirrors the state of the package shown on EmojiDetail onto its
 * download button. Each change is matched to the screen by package guid, and then one of three
 * statuses is handled: DOWNLOADING redraws the progress, DONE locks the button and marks the
 * package model with downstate "1", and FAIL restores a clickable button. Entries for other
 * packages, and any other status, leave the button untouched.
 */
package com.ixdetec.bqmmsdk.ui.store;

import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry.DownLoadStatus;
import com.ixdetec.bqmmsdk.utils.EmojiDownObserver;

final class EmojiDetailDownloadListener extends EmojiDownObserver {
    final EmojiDetail detail;
    private float progressRatio;

    EmojiDetailDownloadListener(EmojiDetail detail) {
        super();
        this.detail = detail;
    }

    @Override
    public final void onEntryChanged(EmojiDownEntry entry) {
        // Updates can arrive before the package info has loaded, and the guid comparison below
        // needs a package to compare with.
        if (detail.emoticonPackage == null) {
            return;
        }

        // The entry's guid is the receiver of equals, so the entry's package must carry a guid;
        // each branch repeats this check and then tests one status.
        if (entry.getEmoticonPackage().getGuid()
                .equals(detail.emoticonPackage.getGuid())
                && entry.status.equals(DownLoadStatus.DOWNLOADING)) {
            detail.downloadButton.setEnabled(false);
            detail.downloadButton.setState(1);
            // The ratio is kept in a field, times 100 and rounded for the button, so a ratio of
            // 0.25 shows as 25; a -1 colour int is opaque white in Android's ARGB packing.
            progressRatio = entry.getProgress()
                    / entry.getTotal_size();
            detail.downloadButton.showProgress("\u4e0b\u8f7d\u4e2d",
                    Math.round(progressRatio * 100));
            detail.downloadButton.setStateTextColor(-1);
        } else if (entry.getEmoticonPackage().getGuid()
                .equals(detail.emoticonPackage.getGuid())
                && entry.status.equals(DownLoadStatus.DONE)) {
            // The ratio is reset so that a later download of this screen does not start from a
            // stale value.
            progressRatio = 0;
            detail.downloadButton.showProgress("\u4e0b\u8f7d\u5b8c\u6210", 0);
            detail.downloadButton.setCurrentText("已下载");
            detail.downloadButton.setStateTextColor(-4408132);
            detail.downloadButton.setState(0);
            detail.downloadButton.setEnabled(false);
            // Marking the model as downloaded keeps later reads of the package consistent with the
            // locked button.
            detail.emoticonPackage.setDownstate("1");
        } else if (entry.getEmoticonPackage().getGuid()
                .equals(detail.emoticonPackage.getGuid())
                && entry.status.equals(DownLoadStatus.FAIL)) {
            // On failure the button goes back to state 0 and is re-enabled, so the user can retry
            // the download.
            detail.downloadButton.setState(0);
            detail.downloadButton.setCurrentText("\u4e0b\u8f7d");
            detail.downloadButton.setTextColor(-13186378);
            detail.downloadButton.setEnabled(true);
        }
    }
}
