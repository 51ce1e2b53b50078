/*
 * Updates the emoji keyboard when a download entry changes. The entry's package guid is looked up
 * with indexOfPackage to find the matching entry in keyboard.emoticonPackages. That package's
 * download state string and progress are then updated, and showDownloadState redraws it. Status
 * values other than downloading, done and fail leave the keyboard untouched.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmsdk.utils.EmojiDownEntry;
import com.ixdetec.bqmmsdk.utils.EmojiDownObserver;

final class EmojiDownloadListener extends EmojiDownObserver
{
	final EmojiKeyboard keyboard;

	EmojiDownloadListener(final EmojiKeyboard keyboard)
	{
		this.keyboard = keyboard;
	}

	@Override
	public final void onEntryChanged(final EmojiDownEntry entry)
	{
		// The index is used for both the emoticonPackages list and showDownloadState, so the two
		// must share the same ordering.
		final int index;
		// Entries whose package guid gives -1 from indexOfPackage are ignored.
		if ((index = EmojiKeyboard.indexOfPackage(keyboard, entry.getEmoticonPackage().getGuid())) == -1)
		{
			return;
		}

		// 下载进度
		if (entry.status.equals(EmojiDownEntry.DownLoadStatus.DOWNLOADING))
		{
			final float progress;
			// The progress is the entry's progress divided by its total size. The same value is
			// stored on the package and passed to showDownloadState with true.
			keyboard.emoticonPackages.get(index).setDownloadpro(progress = entry.getProgress() / entry.getTotal_size());
			// State "2" marks a download in progress, alongside "1" and "0" below.
			keyboard.emoticonPackages.get(index).setDownstate("2");
			EmojiKeyboard.showDownloadState(keyboard, index, entry, true, progress);
		}
		// 下载成功
		else if (entry.status.equals(EmojiDownEntry.DownLoadStatus.DONE))
		{
			// Done sets state "1" and failure sets "0". Both reset progress to -1 and pass false
			// to showDownloadState.
			keyboard.emoticonPackages.get(index).setDownstate("1");
			keyboard.emoticonPackages.get(index).setDownloadpro(-1);
			EmojiKeyboard.showDownloadState(keyboard, index, entry, false, -1);
		}
		// 下载失败
		else if (entry.status.equals(EmojiDownEntry.DownLoadStatus.FAIL))
		{
			keyboard.emoticonPackages.get(index).setDownstate("0");
			keyboard.emoticonPackages.get(index).setDownloadpro(-1);
			EmojiKeyboard.showDownloadState(keyboard, index, entry, false, -1);
		}
	}
}
