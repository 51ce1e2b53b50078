/*
 * Does the bookkeeping for image requests on the looper it is given, so all of it runs on one
 * thread. Message 110 starts a request, 111 reports that a local file is ready, and 101 reports a
 * failure or asks for a retry. ImageManager.pendingCallbacks, keyed by URL hash, holds the
 * callbacks waiting on each URL. Download threads only post messages, so callbacks pile up there
 * while a download runs and are drained by 111 or by the final 101.
 */
package com.ixdetec.bqmmsdk.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixdetec.bqmmsdk.bean.ImageRecord;
import com.ixdetec.bqmmsdk.manager.EmojiDao;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class ImageHandler extends Handler {
	private ImageManager manager;

	ImageHandler(final ImageManager manager, final Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {
		case 101:
			// A 101 that carries a callback comes from the malformed-URL path of case 110; that
			// callback was never put in pendingCallbacks, so it is failed directly.
			if (!(msg.obj instanceof ImageManager.ImageLoadTask)) {
				((ImageManager.ImageCallback) msg.obj).onFailed();
				break;
			}

			ImageManager.ImageLoadTask task = (ImageManager.ImageLoadTask) msg.obj;
			// attempts starts at -1 and loadImage increments it before working, so runs see 0, 1,
			// 2 and 3; failures after the first three runs are retried, and the fourth failure
			// (attempts 3) gives up.
			if (task.attempts < 3) {
				// The task is wrapped first so the executor's queue comparator can cast it and
				// keep the task's priority.
				ImageManager.executor.execute(ImageManager.executor
						.newTaskFor(task));
			} else {
				List<ImageManager.ImageCallback> cbs = ImageManager.pendingCallbacks
						.get(task.record.getUrlHash());
				// The entry is removed before notifying, so a request made from inside a callback
				// starts a fresh download instead of joining this finished one.
				ImageManager.pendingCallbacks.delete(task.record.getUrlHash());
				for (ImageManager.ImageCallback _cb : cbs) {
					_cb.onFailed();
				}
			}
			break;
		case 110:
			ImageManager.ImageCallback cb = (ImageManager.ImageCallback) msg.obj;
			try {
				Bundle data = msg.getData();
				final String url = data.getString("url");
				
				// request puts the priority in arg1; missing emojiGuid or packageGuid keys read as
				// null, which skips the GIF decode in loadImage.
				final int priority = msg.arg1;
				String stance = data.getString("stance");
				String emojiGuid = data.getString("emojiGuid");
				String packageGuid = data.getString("packageGuid");
				URL urlObj = new URL(url);
				final int urlHash = urlObj.hashCode();
				List<ImageRecord> records;

				// a download for this url is already pending: just wait for it
				if (ImageManager.pendingCallbacks.get(urlHash) != null) {
					ImageManager.pendingCallbacks.get(urlHash).add(cb);
					break;
				}
				ImageManager.pendingCallbacks.put(urlHash,
						new ArrayList<ImageManager.ImageCallback>());
				ImageManager.pendingCallbacks.get(urlHash).add(cb);
				// When several records share the hash, the last one in the list is the one used.
				records = EmojiDao.getInstance().getImageRecords(urlHash);
				
				if (records != null && records.size() > 0
						&& ImageManager.getLocalFile(records.get(records.size() - 1)).exists()) {
					ImageRecord imageRecord = records.get(records.size() - 1);
					if (TextUtils.equals(stance, "CACHE")
							|| TextUtils.equals(stance, "STORAGE")) {
						imageRecord.setStance(stance);
					}
					// A cache hit is posted as 111 rather than handled here, so it shares the
					// success path and runs after messages already queued.
					ImageManager.instance.handler.obtainMessage(111,
							imageRecord).sendToTarget();
					break;
				}

				ImageRecord record;
				// The stored record is reused when its file is gone; otherwise a new record is
				// filled in.
				if (records != null && records.size() > 0) {
					record = records.get(records.size() - 1);
				} else {
					record = new ImageRecord();
				}
				record.setUrl(url);
				record.setUrlHash(urlHash);
				// Type 1 marks PNG and type 2 GIF; other endings leave the type as it was, and
				// only type 2 triggers GIF decoding after a download.
				if (url.endsWith(".png")) {
					record.setType(1);
				} else if (url.endsWith(".gif")) {
					record.setType(2);
				}
				if (TextUtils.equals(stance, "CACHE")
						|| TextUtils.equals(stance, "STORAGE")) {
					record.setStance(stance);
				}
				ImageManager.ImageLoadTask imageLoadTask = new ImageManager.ImageLoadTask(record, priority);
				imageLoadTask.emojiGuid = emojiGuid;
				imageLoadTask.packageGuid = packageGuid;
				ImageManager.executor.execute(ImageManager.executor
						.newTaskFor(imageLoadTask));
			} catch (MalformedURLException ex) {
				// new URL threw before the callback was registered, so the message carries the
				// callback itself and takes the first branch of case 101.
				final Message message = new Message();
				message.what = 101;
				message.obj = cb;
				ImageManager.instance.handler.sendMessage(message);
			}
			break;
		case 111:
			ImageRecord record = (ImageRecord) msg.obj;
			List<ImageManager.ImageCallback> cbs = ImageManager.pendingCallbacks
					.get(record.getUrlHash());
			ImageManager.pendingCallbacks.delete(record.getUrlHash());
			for (ImageManager.ImageCallback _cb : cbs) {
				_cb.onLoaded(ImageManager.getLocalFile(record).getAbsolutePath());
			}
			// The access time is stamped and the record saved after each success, cache hits
			// included.
			record.setAccessTime(new Date());
			EmojiDao.getInstance().saveImageRecord(record);
			break;
		}
	}
}
