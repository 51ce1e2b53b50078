/*
 * Watches download entries and mirrors, on the fragment's download button, the one whose package
 * guid matches emojiPackage. While downloading it keeps the button disabled and shows a rounded
 * percentage; on FAIL it restores the idle "下载" button.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry.DownLoadStatus;
import com.ixdetec.bqmmsdk.utils.EmojiDownObserver;

final class DownloadProgressListener extends EmojiDownObserver {
    final EmojiDownloadFragment fragment;
    private float progress;

    DownloadProgressListener(EmojiDownloadFragment fragment2) {
        fragment = fragment2;
    }

    @Override
    public final void onEntryChanged(EmojiDownEntry entry) {
        // Entries for other packages are ignored, and so is every entry while the fragment has no
        // package.
        if (fragment.emojiPackage == null || !entry.getEmoticonPackage().getGuid().equals(fragment.emojiPackage.getGuid())) {
            return;
        }
        if (entry.status.equals(DownLoadStatus.DOWNLOADING)) {
            fragment.downloadButton.setEnabled(false);
            fragment.downloadButton.setState(1);
            progress = entry.getProgress() / entry.getTotal_size();
            // The ratio is scaled to a percent and rounded, so a ratio of 0.437 shows 44.
            fragment.downloadButton.setProgressText("下载中", Math.round(progress * 100.0f));
            return;
        }

        // This test holds only for FAIL; DONE and any other status leave the button as it is.
        if (!entry.status.equals(DownLoadStatus.DONE) && entry.status.equals(DownLoadStatus.FAIL)) {
            fragment.downloadButton.setState(0);
            fragment.downloadButton.setCurrentText("下载");
            fragment.downloadButton.setEnabled(true);
        }
    }
}
