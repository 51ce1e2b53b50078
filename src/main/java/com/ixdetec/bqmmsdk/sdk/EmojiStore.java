package com.ixdetec.bqmmsdk.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.manager.EmojiDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The facade's view of the local emojis: those of downloaded packages and those fetched by code
 * for received messages (the cached ones), all kept in EmojiDao's database.
 */
public class EmojiStore {

	private static EmojiStore instance;

	public synchronized static EmojiStore getInstance() {
		if (instance == null) {
			instance = new EmojiStore();
		}
		return instance;
	}

	public static void init(Context context) {
		EmojiDao.initDatabase(context.getApplicationContext());
		getInstance();
	}

	/**
	 * Every local emoji, small and big; a text is parsed against these.
	 */
	public List<Emoji> getEmojis() {
		return EmojiDao.getInstance().getAllEmojis();
	}

	/**
	 * The small emojis only: in IM mode a sticker is sent at once and never stands in the text.
	 */
	public List<Emoji> getImModeEmojis() {
		List<Emoji> result = new ArrayList<Emoji>();
		for (Emoji emoji : getEmojis()) {
			if (emoji.isEmoji()) {
				result.add(emoji);
			}
		}
		return result;
	}

	public List<Emoji> getPackageEmojis(String packageGuid) {
		return EmojiDao.getInstance().getEmojisByPackage(packageGuid);
	}

	/**
	 * The emojis with image and thumbnail files that belong to no downloaded package.
	 */
	public List<Emoji> getCachedEmojis() {
		Set<String> packageGuids = new HashSet<String>();
		for (EmojiPackage emojiPackage : EmojiDao.getInstance().getEmojiPackages()) {
			packageGuids.add(emojiPackage.getGuid());
		}
		List<Emoji> result = new ArrayList<Emoji>();
		for (Emoji emoji : getEmojis()) {
			if (!packageGuids.contains(emoji.getPackageId()) && !TextUtils.isEmpty(emoji.getPathofImage())
					&& !TextUtils.isEmpty(emoji.getPathofThumb())) {
				result.add(emoji);
			}
		}
		return result;
	}

	/**
	 * The files of these emojis are gone: their paths are dropped, so they are fetched again.
	 */
	public void onCacheCleared(List<Emoji> emojis) {
		for (Emoji emoji : emojis) {
			emoji.setPathofImage("");
			emoji.setPathofThumb("");
			EmojiDao.getInstance().saveEmoji(emoji);
		}
	}
}
