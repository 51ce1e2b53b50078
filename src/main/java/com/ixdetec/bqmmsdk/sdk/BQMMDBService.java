package com.ixdetec.bqmmsdk.sdk;

import android.content.Context;

import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.manager.EmojiDao;

import java.util.List;

/**
 * The keyboard pages' view of the local emojis, in EmojiDao's database.
 */
public class BQMMDBService {

	public BQMMDBService(Context context) {
		EmojiDao.initDatabase(context.getApplicationContext());
	}

	/**
	 * The emojis of the package with this guid.
	 */
	public List<Emoji> getEmojisByGuid(String packageGuid) {
		return EmojiDao.getInstance().getEmojisByPackage(packageGuid);
	}
}
