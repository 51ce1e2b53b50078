/*
 * Locates a cached GIF with FileUtil.getCachePath kind 2 and hands it to GifDecoder2.decodeGif to
 * split into frame files. saveToDb is passed through as the remote flag, which decides whether a
 * WebGifInfo record is written.
 */
package com.ixdetec.bqmmsdk.task.jobs;

import com.ixdetec.baseframe.storage.FileUtil;
import com.ixdetec.bqmmsdk.gif.GifDecoder2;
import com.ixdetec.bqmmsdk.manager.SdkManager;

import java.io.File;

public final class GifSaveTask implements Runnable {
	private boolean saveToDb = false;
	private String packageGuid = null;
	private String gifGuid = null;

	/**
	 * With this constructor saveToDb stays false, so only the prefs record is saved.
	 */
	public GifSaveTask(String packageGuid, String gifGuid) {
		this.packageGuid = packageGuid;
		this.gifGuid = gifGuid;
		this.saveToDb = false;
	}

	public GifSaveTask(String packageGuid, String gifGuid, boolean saveToDb) {
		this.packageGuid = packageGuid;
		this.gifGuid = gifGuid;
		this.saveToDb = saveToDb;
	}

	@Override
	public final void run() {
		GifDecoder2.decodeGif(new File(FileUtil.getCachePath(SdkManager.getInstance().getContext(), gifGuid,
				packageGuid, 2)), packageGuid, gifGuid, saveToDb);
	}
}
