package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiDao;

import java.util.List;

/**
 * The downloaded packages and emojis as the keyboard and the store of this generation read and
 * save them; the rows live in EmojiDao's database.
 */
public class DownloadManager {

	private static DownloadManager instance;

	public synchronized static DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	public List<Emoji> getEmojis(String packageGuid) {
		return EmojiDao.getInstance().getEmojisByPackage(packageGuid);
	}

	public List<EmojiPackage> findByGuid(String packageGuid) {
		return EmojiDao.getInstance().getEmojiPackagesByGuid(packageGuid);
	}

	public void savePackage(EmojiPackage emojiPackage) {
		EmojiDao.getInstance().saveEmojiPackage(emojiPackage);
	}

	public void saveEmoji(Emoji emoji) {
		EmojiDao.getInstance().saveEmoji(emoji);
	}

	public List<Emoji> getEmojisByGuid(String emojiGuid) {
		return EmojiDao.getInstance().getEmojisByGuid(emojiGuid);
	}
}
