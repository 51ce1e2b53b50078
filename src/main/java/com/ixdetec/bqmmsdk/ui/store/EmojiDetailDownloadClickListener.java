/*
 * Starts loading a package's emoticons from the EmojiDetail screen when its download button is
 * tapped, then puts that button into a disabled progress display.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.view.View;
import android.view.View.OnClickListener;

final class EmojiDetailDownloadClickListener implements OnClickListener {
	final EmojiDetail detail;

	EmojiDetailDownloadClickListener(EmojiDetail detail) {
		this.detail = detail;
	}

	@Override
	public final void onClick(View v) {
		// A null or empty guid makes the tap do nothing, so the button stays enabled and can be
		// pressed again.
		if (detail.emojiPackage.getGuid() != null && !detail.emojiPackage.getGuid().equals("")) {
			detail.loadPackageEmoticons(detail.emojiPackage.getGuid());
			detail.downloadButton.setState(1);
			detail.downloadButton.showProgress("\u4e0b\u8f7d", 0);
			// Disabling the button stops repeated taps from starting the load a second time.
			detail.downloadButton.setEnabled(false);
		}
	}
}
