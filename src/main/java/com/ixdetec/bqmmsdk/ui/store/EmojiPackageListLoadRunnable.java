package com.ixdetec.bqmmsdk.ui.store;

import android.os.Message;

/**
 * Loads the recommended packages, then posts them as a message.
 */
final class EmojiPackageListLoadRunnable implements Runnable {
	final EmojiPackageList packageList;

	EmojiPackageListLoadRunnable(EmojiPackageList packageList) {
		this.packageList = packageList;
	}

	@Override
	public final void run() {
		// hand the loaded packages to the list's handler on the UI thread
		Message msg = new Message();
		// loadRecommendPackages runs on whichever thread runs this runnable.
		msg.obj = packageList.fetchDownloadedGuids();
		// Must match the 74502 case in EmojiPackageListHandler.
		msg.what = 74502;
		packageList.messageHandler.sendMessage(msg);
	}
}
