/*
 * Extracts targetDir/name.zip into targetDir itself. Zip, I/O and array-index errors each post
 * message code 15 with the zip File to the handler and write a log line. A successful extraction
 * posts nothing, and other runtime exceptions propagate to the caller.
 */
package com.ixdetec.bqmmsdk.task.jobs;

import android.os.Handler;
import android.os.Message;

import com.ixdetec.baseframe.storage.LogUtil;
import com.ixdetec.bqmmsdk.cache.ZipExtractor;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public final class EmojiZipTask implements Runnable {
	private File targetDir = null;
	private String name = null;
	private Handler handler = null;

	public EmojiZipTask(Handler handler, File targetDir, String name) {
		this.handler = handler;
		this.targetDir = targetDir;
		this.name = name;
	}

	/**
	 * obtainMessage ties the message to this handler, and obj carries the zip File so the receiver
	 * knows which archive failed.
	 */
	private void sendFailure(final File zipFile, final int type) {
		final Message message = handler.obtainMessage();
		message.what = 15;
		message.obj = zipFile;
		handler.sendMessage(message);
	}

	@Override
	public final void run() {
		ZipExtractor extractor = null;
		// For example, targetDir "/a" and name "p1" give "/a/p1.zip".
		final File zipFile = new File(targetDir, name + ".zip");
		try {
			extractor = new ZipExtractor();
			extractor.extract(zipFile, targetDir.getAbsolutePath());
		} catch (final ZipException e) {
			sendFailure(zipFile, 15);
			LogUtil.log(("ZipException when Download Emoji"));
		} catch (final IOException e) {
			sendFailure(zipFile, 15);
			LogUtil.log(("IOException when Download Emoji"));
		} catch (final ArrayIndexOutOfBoundsException e) {
			sendFailure(zipFile, 15);
			LogUtil.log(("ArrayIndexOutOfBoundsException when Download Emoji"));
		}
	}
}
