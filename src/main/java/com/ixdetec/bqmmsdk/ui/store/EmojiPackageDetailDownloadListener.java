/*
 * Observes download entries and mirrors the state of the package shown on EmojiPackageDetail onto
 * its download button. Each entry is matched by package guid: DOWNLOADING shows a rounded
 * percentage, DONE disables the button and sets the model's downstate to "1", and FAIL re-enables
 * it. Entries for other packages, and any other status, are ignored.
 */
package com.ixdetec.bqmmsdk.ui.store;

import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.EmojiDownEntry.DownLoadStatus;
import com.ixdetec.bqmmsdk.utils.EmojiDownObserver;

final class EmojiPackageDetailDownloadListener extends EmojiDownObserver {

	final EmojiPackageDetail packageDetail;
	private float rate;

	EmojiPackageDetailDownloadListener(EmojiPackageDetail packageDetail) {
		super();
		this.packageDetail = packageDetail;
	}

	@Override
	public final void onEntryChanged(EmojiDownEntry entry) {
		// The detail screen's emoticonPackage is dereferenced here without a guard, so it must be
		// set before any entry arrives.
		if (entry.getEmoticonPackage().getGuid()
				.equals(packageDetail.emoticonPackage.getGuid())
				&& entry.status.equals(DownLoadStatus.DOWNLOADING)) {
			packageDetail.downloadButton.setEnabled(false);
			packageDetail.downloadButton.setState(1);
			// The ratio times 100, rounded, is the value shown, so a ratio of 0.4 displays as 40;
			// a -1 colour int is opaque white in ARGB.
			rate = entry.getProgress() / entry.getTotal_size();
			packageDetail.downloadButton.showProgress("\u4e0b\u8f7d\u4e2d", Math.round(rate * 100));
			packageDetail.downloadButton.setStateTextColor(-1);
		} else if (entry.getEmoticonPackage().getGuid()
				.equals(packageDetail.emoticonPackage.getGuid())
				&& entry.status.equals(DownLoadStatus.DONE)) {
			// The ratio is cleared and the button locked, so a finished package cannot be
			// downloaded again from this screen.
			rate = 0;
			packageDetail.downloadButton.showProgress("\u4e0b\u8f7d\u5b8c\u6210", 0);
			packageDetail.downloadButton.setCurrentText("已下载");
			packageDetail.downloadButton.setStateTextColor(-4408132);
			packageDetail.downloadButton.setState(0);
			packageDetail.downloadButton.setEnabled(false);
			packageDetail.emoticonPackage.setDownstate("1");
		} else if (entry.getEmoticonPackage().getGuid()
				.equals(packageDetail.emoticonPackage.getGuid())
				&& entry.status.equals(DownLoadStatus.FAIL)) {
			// Failure returns the button to state 0 and enables it, so a further click reruns the
			// download click listener.
			packageDetail.downloadButton.setState(0);
			packageDetail.downloadButton.setCurrentText("下载");
			packageDetail.downloadButton.setStateTextColor(-13186378);
			packageDetail.downloadButton.setEnabled(true);
		}
	}
}
