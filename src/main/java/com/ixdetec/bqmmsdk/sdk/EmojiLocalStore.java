package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmsdk.manager.EmojiDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The shortcut popup's view of the local emojis, kept in EmojiStore.
 */
public class EmojiLocalStore {

	private static EmojiLocalStore instance;

	public synchronized static EmojiLocalStore getInstance() {
		if (instance == null) {
			instance = new EmojiLocalStore();
		}
		return instance;
	}

	/**
	 * The local stickers whose text is the given text, letter case aside.
	 */
	public List<Emoji> findEmojisByText(String text) {
		List<Emoji> result = new ArrayList<Emoji>();
		for (Emoji emoji : EmojiStore.getInstance().getEmojis()) {
			if (!emoji.isEmoji() && emoji.getEmoText() != null && emoji.getEmoText().equalsIgnoreCase(text)) {
				result.add(emoji);
			}
		}
		return result;
	}

	/**
	 * Records a shown GIF, so the cache cleanup keeps the recent ones.
	 */
	public void putGifInfo(WebGifInfo gifInfo) {
		EmojiDao.getInstance().saveWebGifInfo(gifInfo);
	}

	public List<Emoji> getPackageEmojis(String packageGuid) {
		return EmojiStore.getInstance().getPackageEmojis(packageGuid);
	}
}
