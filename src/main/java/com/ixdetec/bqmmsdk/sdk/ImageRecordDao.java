/*
 * Wraps EmojiDao's image record calls behind a lazily created singleton; it keeps no state of its
 * own.
 */
package com.ixdetec.bqmmsdk.sdk;

import com.ixdetec.bqmmsdk.bean.ImageRecord;
import com.ixdetec.bqmmsdk.manager.EmojiDao;

import java.util.List;

/**
 * The records of the image cache, kept in EmojiDao's database.
 */
public class ImageRecordDao {

	private static ImageRecordDao instance;

	public synchronized static ImageRecordDao getInstance() {
		if (instance == null) {
			instance = new ImageRecordDao();
		}
		return instance;
	}

	public List<ImageRecord> queryRecords() {
		return EmojiDao.getInstance().getImageRecords();
	}

	/**
	 * Matches on the int hash only, so several records can come back.
	 */
	public List<ImageRecord> findByUrlHash(int urlHash) {
		return EmojiDao.getInstance().getImageRecords(urlHash);
	}

	public void save(ImageRecord record) {
		EmojiDao.getInstance().saveImageRecord(record);
	}

	/**
	 * Deletes record by record; a failure partway leaves the earlier ones deleted.
	 */
	public void delete(List<ImageRecord> records) {
		for (ImageRecord record : records) {
			EmojiDao.getInstance().deleteImageRecord(record);
		}
	}
}
