/*
 * Handles clicks on the download button. With no network it shows a toast and stops, and with an
 * empty emoji list it does nothing; otherwise it starts the fragment's download and puts the
 * button into its in-progress look.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.view.View;

import com.ixdetec.baseframe.utils.SystemTool;
import com.ixdetec.bqmmsdk.utils.LogTagHelper;

final class DownloadClickListener implements View.OnClickListener {
    final EmojiDownloadFragment fragment;

    DownloadClickListener(EmojiDownloadFragment fragment2) {
        fragment = fragment2;
    }

    @Override
    public final void onClick(View v) {
        if (!SystemTool.checkNet(fragment.aty)) {
            LogTagHelper.showToast(fragment.aty, "请检查您的网络连接");
            return;
        }
        if (fragment.emojis.size() <= 0) {
            return;
        }
        fragment.startDownload();

        fragment.downloadButton.setState(1);
        fragment.downloadButton.setProgressText("下载", 0.0f);
        // Disabled so repeated clicks cannot start a second download; DownloadProgressListener
        // enables it again only on FAIL.
        fragment.downloadButton.setEnabled(false);
        fragment.downloadButton.setTextColor(-13186378);
    }
}
