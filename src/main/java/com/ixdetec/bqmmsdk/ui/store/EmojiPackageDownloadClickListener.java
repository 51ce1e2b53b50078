/*
 * Starts a package download from the package detail screen, but only when the device reports a
 * network connection. Without one it shows a toast and changes nothing. After starting, it puts
 * the button into its in-progress state at zero, disables it, and reports a download event when
 * the guid is non-empty.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;

import com.ixdetec.baseframe.utils.SystemTool;
import com.ixdetec.bqmmsdk.sdk.EmojiSdkReporter;
import com.ixdetec.bqmmsdk.utils.ToastUtils;

final class EmojiPackageDownloadClickListener implements View.OnClickListener {
    final EmojiPackageDetail packageDetail;

    @Override
    public final void onClick(View view) {
        if (!SystemTool.checkNet(this.packageDetail)) {
            ToastUtils.showToast(this.packageDetail, "请检查您的网络设置。");
            return;
        }
        this.packageDetail.downloadPackage();
        this.packageDetail.downloadButton.setState(1);
        this.packageDetail.downloadButton.updateProgress("下载", 0.0f);
        this.packageDetail.downloadButton.setEnabled(false);
        // The download itself runs even without a guid; only the report is skipped.
        if (this.packageDetail.emoticonPackage.getGuid() != null && !this.packageDetail.emoticonPackage.getGuid().equals("")){
            EmojiSdkReporter.reportPackageEvent(this.packageDetail.emoticonPackage.getGuid(), "download");
        }
    }

    EmojiPackageDownloadClickListener(EmojiPackageDetail packageDetail) {
        this.packageDetail=packageDetail;
    }
}
