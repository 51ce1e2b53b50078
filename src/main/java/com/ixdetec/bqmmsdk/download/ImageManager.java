/*
 * Loads emoji images into local files and tells callers the path. request posts message 110 to a
 * handler on LooperProvider's looper; that handler queues an ImageLoadTask on the shared executor.
 * The task first copies the file of a stored emoji whose thumbnail or main image has this URL, and
 * otherwise downloads it over HTTP or HTTPS. Then it posts 111 on success or 101 to retry.
 * executor, pendingCallbacks and instance are static and shared with ImageHandler, and
 * getLocalFile gives the one path that both the writers and the callbacks use.
 */
package com.ixdetec.bqmmsdk.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixdetec.baseframe.storage.UrlEncoder;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.ImageRecord;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.cache.LooperProvider;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;

public final class ImageManager {
	/**
	 * Six download threads, named with a running counter and run at maximum thread priority.
	 */
	static final ImageExecutor executor = new ImageExecutor(
			new ThreadFactory() {
				private int threadCount = 0;

				@Override
				public final Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "ImageManager-download" + "-"
							+ threadCount++);
					thread.setPriority(Thread.MAX_PRIORITY);
					return thread;
				}
			});

	/**
	 * Maps a URL hash to the callbacks waiting for it; in this code it is only touched by the
	 * handler.
	 */
	static final SparseArray<List<ImageCallback>> pendingCallbacks = new SparseArray<List<ImageCallback>>();
	static final ImageManager instance = new ImageManager();

	/**
	 * Every message in this package goes through this handler, so completions and retries are
	 * handled one at a time on its looper.
	 */
	Handler handler = new ImageHandler(this, LooperProvider.getLooper());

	static final class ImageLoadTask implements
			ImageExecutor.Prioritized, Callable {
		ImageRecord record;
		private int priority;
		String emojiGuid;
		String packageGuid;

		/**
		 * -1 so that the first run's increment gives 0.
		 */
		int attempts = -1;

		public ImageLoadTask(final ImageRecord record, final int priority) {
			this.record = record;
			this.priority = priority;
		}

		@Override
		public final int getPriority() {
			return priority;
		}

		/**
		 * Always returns null; the outcome is only reported through handler messages.
		 */
		private Void loadImage() {
			attempts++;

			String imageUrl = record.getUrl();
			// If the URL is the thumbnail or main image of the first matching emoji, that emoji's
			// stored file is copied and the network is skipped.
			List<Emoji> datas = EmojiDao.getInstance().getEmojisByImage(
					imageUrl);
			if (datas != null && datas.size() > 0) {
				String filePath = null;
				Emoji emoji = datas.get(0);
				if (TextUtils.equals(imageUrl, emoji.getThumbail())) {
					filePath = emoji.getPathofThumb();
				} else if (TextUtils.equals(imageUrl, emoji.getMainImage())) {
					filePath = emoji.getPathofImage();
				}
				if (filePath != null) {
					FileInputStream inputStream = null;
					FileOutputStream outputStream = null;
					try {
						inputStream = new FileInputStream(filePath);
						outputStream = new FileOutputStream(getLocalFile(record));
						FileChannel fileIn = inputStream.getChannel();
						FileChannel outFile = outputStream.getChannel();
						fileIn.transferTo(0, fileIn.size(), outFile);
						Message message = new Message();
						message.what = 111;
						message.obj = record;
						instance.handler.sendMessage(message);
						return null;
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (outputStream != null) {
							try {
								outputStream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

			}
			HttpURLConnection connection = null;
			InputStream in = null;
			OutputStream out = null;
			FileInputStream fis = null;
			// break download leaves the block without posting success, runs finally, and reaches
			// the retry message at the end.
			download: try {
				URL url = new URL(UrlEncoder.encode(record.getUrl()));
				// Other protocols skip the block, so they go straight to the retry path.
				if (TextUtils.equals(url.getProtocol(), "http")
						|| TextUtils.equals(url.getProtocol(), "https")) {
					connection = (HttpURLConnection) url.openConnection();
					// Reads time out after 10 seconds and connects after 20.
					connection.setReadTimeout(10000);
					connection.setConnectTimeout(20000);
					connection.setRequestMethod("GET");
					connection.setInstanceFollowRedirects(true);
					connection.connect();

					int responseCode = connection.getResponseCode();
					// Any response other than 200 counts as a failed attempt.
					if (responseCode != HttpURLConnection.HTTP_OK) {
						connection.disconnect();
						break download;
					}

					// might be -1: server did not report the length
					final int fileLength = connection.getContentLength();

					// download the file
					in = new BufferedInputStream(connection.getInputStream());
					out = new FileOutputStream(getLocalFile(record));

					byte[] bytes = new byte[4096];
					int count;
					int total = 0;
					while ((count = in.read(bytes)) != -1) {
						total += count;
						out.write(bytes, 0, count);
					}
					// The check runs only when a length was reported; for example, 5000 reported
					// but 4096 read fails the attempt. The next attempt's FileOutputStream
					// truncates the partial file.
					if (fileLength >= 0 && total != fileLength) {
						break download;
					}
					if (record.getType() == 2) {
						// GIF decoding needs both GUIDs; without them the raw file is still
						// reported as loaded.
						if (emojiGuid != null && packageGuid != null) {
							fis = new FileInputStream(getLocalFile(record));
							GifDecoder2 decoder = new GifDecoder2(SdkManager.getInstance().getContext());
							decoder.decode(fis, emojiGuid, packageGuid);
						}

					}
					final Message message = new Message();
					message.what = 111;
					message.obj = record;
					instance.handler.sendMessage(message);
					return null;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			// retry after a short random delay; the handler gives up after three attempts
			final Message message = new Message();
			message.what = 101;
			message.obj = this;
			instance.handler.sendMessageDelayed(message,
					new Random().nextInt(100) + 50);

			return null;
		}

		@Override
		public final Object call() {
			return loadImage();
		}

	}

	/**
	 * Both methods are called on the handler's looper thread; onLoaded receives the absolute path
	 * of the local file.
	 */
	public static interface ImageCallback {
		public void onFailed();

		public void onLoaded(String localImageUrl);
	}

	/**
	 * Returns at once; the URL and stance travel in the Bundle and the priority in arg1, and the
	 * callback is answered later on the handler's looper.
	 */
	public static void request(final String url, final String stance,
			final int priority, final ImageCallback callback) {
		Bundle data = new Bundle();
		data.putString("url", url);
		data.putString("stance", stance);
		Message message = new Message();
		message.what = 110;
		message.obj = callback;
		message.arg1 = priority;
		message.setData(data);
		instance.handler.sendMessage(message);
	}

	/**
	 * The file lives under images/<local dir name> in the no-media directory, with the record's
	 * local file name, so copies, downloads and callbacks all agree on one path.
	 */
	static File getLocalFile(final ImageRecord record) {
		return new File(
				AppUtils.getNoMediaDir(SdkManager.getInstance().getContext(), "images"
						+ File.separator + record.getLocalDirName()),
				record.getLocalFileName());
	}
}
