/*
 * Runs EmojiPackageList work on the looper of the thread that built it. Message 0 moves the banner
 * pager on by one page. Message 74502 carries the list that the load runnable builds from
 * fetchDownloadedGuids, and hands it to applyDownloadStates. Other message codes are ignored.
 */
package com.ixdetec.bqmmsdk.ui.store;

import android.os.Handler;
import android.os.Message;

import java.util.List;

final class EmojiPackageListHandler extends Handler {
	final EmojiPackageList packageList;

	EmojiPackageListHandler(EmojiPackageList packageList) {
		this.packageList = packageList;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;

		// advance the banner pager by one page
		case 0:
			// The next index is simply current plus one, so from page 2 the pager moves to page 3.
			packageList.bannerPager.setCurrentItem(1 + packageList.bannerPager
					.getCurrentItem());
			break;
		// packages loaded by EmojiPackageListLoadRunnable
		case 74502:
			// The object must be a List, or this cast throws; it is used as a raw List.
			List recommendPackages = (List) msg.obj;
			packageList.applyDownloadStates(recommendPackages);
			break;
		}
	}
}
