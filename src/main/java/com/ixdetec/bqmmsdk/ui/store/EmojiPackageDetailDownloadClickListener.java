/*
 * Starts a whole-package download on EmojiPackageDetail after two checks, and switches the
 * download button into a disabled progress display.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.view.View.OnClickListener;

import com.ixdetec.baseframe.utils.SystemTool;
import com.ixdetec.bqmmsdk.utils.ToastUtils;

final class EmojiPackageDetailDownloadClickListener implements OnClickListener {
	final EmojiPackageDetail packageDetail;

	EmojiPackageDetailDownloadClickListener(EmojiPackageDetail packageDetail) {
		this.packageDetail = packageDetail;
	}

	@Override
	public final void onClick(View v) {
		// The network check comes first, so an offline tap shows a toast even when the emoticon
		// list is empty.
		if (!SystemTool.checkNet(packageDetail)) {
			ToastUtils.show(packageDetail, "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5");
			return;
		}

		// With no emoticons loaded the tap returns silently, and the button stays enabled.
		if (packageDetail.emoticons.size() <= 0) {
			return;
		}

		// The download is requested before the button changes; the observer then takes over the
		// progress updates.
		packageDetail.downloadPackage();
		packageDetail.downloadButton.setState(1);
		packageDetail.downloadButton.showProgress("\u4e0b\u8f7d", 0);
		packageDetail.downloadButton.setEnabled(false);
	}
}
