/*
 * Runs on a worker thread and reads the package's emojis from BQMMDBService by guid. It adds
 * delete-key cells so that each 21-cell page ends with one, then posts the list to the fragment's
 * handler as MSG_LOAD_EMOJIS. A null package, a null activity, or a null or empty result ends the
 * task and nothing is posted.
 */
package com.ixdetec.bqmmsdk.widget;

import android.os.Message;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.sdk.BQMMDBService;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a small-emoji package for EmojiFragment and puts the delete key at the end of every page
 * of 21 cells, then hands the list to the fragment's handler.
 */
final class EmojiLoadTask implements Runnable {

	private static final int PAGE_SIZE = 21;

	final EmojiFragment fragment;
	private final EmojiPackage emojiPackage;

	EmojiLoadTask(EmojiFragment fragment, EmojiPackage emojiPackage) {
		this.fragment = fragment;
		this.emojiPackage = emojiPackage;
	}

	@Override
	public final void run() {
		if (emojiPackage == null || fragment.activity == null) {
			return;
		}
		List<Emoji> emojis = new BQMMDBService(fragment.activity).getEmojisByGuid(emojiPackage.getGuid());
		if (emojis == null || emojis.isEmpty()) {
			return;
		}
		List<Emoji> cells = new ArrayList<Emoji>();
		for (Emoji emoji : emojis) {
			cells.add(emoji);
			// Cell 21 of each page becomes the delete key. For 25 emojis: after 20 emojis the size
			// is 20, so a delete key makes it 21, and the last 5 emojis bring it to 26.
			if (cells.size() % PAGE_SIZE == PAGE_SIZE - 1) {
				cells.add(deleteKey());
			}
		}
		// A partial last page gets its delete key straight after its last emoji, without padding:
		// 26 % 21 = 5, so the list reaches 27. With 40 emojis the list ends at 42, which is
		// already whole pages.
		if (cells.size() % PAGE_SIZE != 0) {
			cells.add(deleteKey());
		}
		Message msg = new Message();
		msg.what = EmojiFragment.MSG_LOAD_EMOJIS;
		msg.obj = cells;
		fragment.handler.sendMessage(msg);
	}

	private static Emoji deleteKey() {
		Emoji delete = new Emoji();
		delete.setEmoCode("delete_flag");
		delete.setMainImage("");
		return delete;
	}
}
