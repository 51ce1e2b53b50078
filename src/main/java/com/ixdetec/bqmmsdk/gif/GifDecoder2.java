/*
 * Decodes a GIF file frame by frame into PNG files under a no-media directory named for the guid,
 * collecting each frame's path and delay in a GifDecodeResult. GifFrameDecoder reads the whole
 * stream first, then each loop pass advances one frame, renders it, saves it and records its delay
 * and path. After a full decode the frame count is stored in the result and a WebGifInfo, and the
 * result is saved to EmojiPrefs. On any exception the source GIF is deleted and nothing is saved
 * to prefs.
 */
package com.ixdetec.bqmmsdk.gif;

import android.graphics.Bitmap;

import com.ixdetec.baseframe.storage.FileUtil;
import com.ixdetec.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.download.GifDecodeResult;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class GifDecoder2 {

	public static void decodeGif(File imageFile, String packageId, String guid, boolean remote) {

		GifDecodeResult result = new GifDecodeResult();
		result.setGifGuid(packageId);
		result.setPackageGuid(guid);
		result.setFramePaths(new ArrayList<String>());
		result.setFrameDelays(new ArrayList<Integer>());

		int count = 0;
		// Frames for one guid share the folder "bqmm_gif/<guid>", so decoding the same guid again
		// writes to the same file names.
		File file = AppUtils.getNoMediaDir(SdkManager.getInstance().getContext(), "bqmm_gif" + File.separator + guid);
		String basePath = file.getPath();

		GifFrameDecoder controller = new GifFrameDecoder(new DefaultAllocator());
		try {
			// read must run before getFrameCount and advance, because the loop bound comes from
			// the count it produces.
			controller.read(new BufferedInputStream(new FileInputStream(imageFile)), (int) imageFile.length());
			count = controller.getFrameCount();
			for (int i = 0; i < count; i++) {
				// advance comes before getNextFrame and getCurrentFrameIndex, so the bitmap and
				// its file name refer to the same frame.
				controller.advance();
				FileUtil.saveBitmap(basePath, controller.getNextFrame(), result.getFramePrefix() + controller.getCurrentFrameIndex() + ".png");
				result.getFrameDelays().add(controller.getFrameDelay());
				// The path is built with the same prefix, index and ".png" as the saved file, so
				// frameDelays and framePaths stay index-aligned with the files on disk.
				result.getFramePaths().add(basePath + File.separator + result.getFramePrefix() + controller.getCurrentFrameIndex() + ".png");
			}
			result.setFrameCount(count);

			WebGifInfo info = new WebGifInfo();
			info.setGifGuid(packageId);
			info.setPackageGuid(guid);
			info.setGifFrameCount(count);
			// Only remote GIFs get a DAO record, but every successful decode is saved to prefs.
			if (remote) {
				EmojiDao.getInstance().saveWebGifInfo(info);
			}
			EmojiPrefs.getInstance().saveGif(guid, packageId, result);
		} catch (Exception e) {
			e.printStackTrace();
			// Frames written before the failure stay on disk.
			imageFile.delete();
		}
	}

	/**
	 * Hands out a new bitmap or array on each request, with no pooling or reuse.
	 */
	static final class DefaultAllocator implements GifDecoder.Allocator {

		private DefaultAllocator() {
		}

		@Override
		public Bitmap createBitmap(int width, int height, Bitmap.Config config) {
			return Bitmap.createBitmap(width, height, config);
		}

		@Override
		public byte[] allocateBytes(int length) {
            return new byte[length];
		}

		@Override
		public int[] allocateInts(int length) {
            return new int[length];
		}
	}

}
