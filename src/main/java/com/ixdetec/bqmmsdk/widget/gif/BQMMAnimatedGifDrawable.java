/*
 * Shows an emoji or sticker as an animation, one frame bitmap at a time, with a shared empty
 * placeholder until a frame is decoded. loadFirstFrame reads cached frame metadata, or decodes the
 * GIF file with GifLoader and reads the cache again, then sets bounds and prepares the first
 * frame. loadNextFrame decodes the frame after frameIndex and caches it under guid plus index.
 * nextFrame then moves frameIndex onto that frame, so the two calls must alternate in that order.
 * When no frame set exists, the listener is told, through the handler, that the resource for msgId
 * is lost.
 */
package com.ixdetec.bqmmsdk.widget.gif;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.baseframe.utils.CacheUtils;
import com.ixdetec.bqmmsdk.bean.BaseEmoji;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.gif.GifFrameSet;
import com.ixdetec.bqmmsdk.gif.GifLoader;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.utils.BQMMBitmapCache;
import com.ixdetec.bqmmsdk.widget.EmojiResourceListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

@SuppressWarnings({ "deprecation", "unused" })
public class BQMMAnimatedGifDrawable extends AnimationDrawable {

	private Drawable currentDrawable;
	private static Drawable placeholderDrawable = new BitmapDrawable();
	private BaseEmoji emoji;
	private String msgId;
	private EmojiResourceListener listener;
	private Handler handler = new DrawableHandler(this);
	// Starts at -1 so the first (frameIndex + 1) % count gives frame 0.
	private int frameIndex = -1;

	// Holds the drawable only weakly, so a queued message does not keep it reachable; if it has
	// been collected, the message is dropped.
	private static class DrawableHandler extends Handler {

		WeakReference<BQMMAnimatedGifDrawable> drawableRef;

		DrawableHandler(BQMMAnimatedGifDrawable drawable) {
			this.drawableRef = new WeakReference<BQMMAnimatedGifDrawable>(drawable);
		}

		@Override
		public void handleMessage(Message msg) {
			BQMMAnimatedGifDrawable animatedGifDrawable = this.drawableRef.get();
			if (animatedGifDrawable != null) {
				switch (msg.what) {
				case 1001:
					// The loss is reported only when both a listener and a message id were
					// supplied.
					if (animatedGifDrawable.listener != null && animatedGifDrawable.msgId != null) {
						animatedGifDrawable.listener.onEmojiResourceLost(animatedGifDrawable.msgId);
					}
					break;
				default:
					break;
				}
			}
		}
	}

	public BQMMAnimatedGifDrawable(Emoji emoji, String msgId, EmojiResourceListener emojiIconListener) {
		this.emoji = emoji;
		this.msgId = msgId;
		this.listener = emojiIconListener;
		currentDrawable = placeholderDrawable;
	}

	/**
	 * A web sticker drawn at its own size instead of the shared sticker size.
	 */
	public BQMMAnimatedGifDrawable(BaseEmoji emoji, String msgId, EmojiResourceListener emojiIconListener, int width, int height) {
		this.emoji = emoji;
		this.msgId = msgId;
		this.listener = emojiIconListener;
		currentDrawable = placeholderDrawable;
		this.width = width;
		this.height = height;
	}

	private int width = -1;
	private int height = -1;

	// These are static, so changing them resizes every instance that has no explicit width and
	// height.
	public static int emojiSize = 40;
	public static int stickerSize = 120;
	/**
	 * 动画渲染的时间戳
	 */
	public long lastFrameTime;
	public GifFrameSet frameSet;

	private void loadFrameData() {
		if (null == emoji.getMainImage()) {
			return;
		}
		
		// 更新之前缓存图片数据
		if (emoji.getMainImage().endsWith(".gif")) {
			// The cache is keyed by "bqmm_gif" plus the package id, with the guid as the entry
			// name.
			frameSet = (GifFrameSet) CacheUtils.readObject(BQMM.getInstance().getApplicationContext(), "bqmm_gif" + emoji.getPackageId(), emoji.getGuid());
			// A cached set is rejected when it has no frames or fewer paths than frames. For
			// example, a count of 5 with 3 paths becomes null, and loadFirstFrame then decodes the
			// file.
			if (frameSet != null && (frameSet.getFrameCount() <= 0 || frameSet.getFramePaths() == null || frameSet.getFramePaths().size() < frameSet.getFrameCount())) {
				frameSet = null;
			}
		} else {
			// A non-GIF image becomes a single-frame set without frame paths; loadNextFrame then
			// reads the thumbnail path for .png images.
			frameSet = new GifFrameSet();
			frameSet.setFrameCount(1);
			frameSet.setGuid(emoji.getGuid());
		}

		if (width > 0 && height > 0) {
			setBounds(0, 0, width, height);
		} else if (emoji.isEmoji()) {
			setBounds(0, 0, emojiSize, emojiSize);
		} else {
			setBounds(0, 0, stickerSize, stickerSize);
		}
	}
	
	public Bitmap bitmapFromFile(String filename, int reqWidth, int reqHeight) {
		return BQMMBitmapCache.decodeSampledBitmapFromFile(filename, reqWidth, reqHeight);
	}

	public void nextFrame() {
		if (frameSet == null) {
			return;
		}
		// With 3 frames, the index runs -1, 0, 1, 2, 0; with no frames it stays at 0.
		frameIndex = frameSet.getFrameCount() > 0 ? (frameIndex + 1) % frameSet.getFrameCount() : 0;
		lastFrameTime = System.currentTimeMillis();
	}

	public int getFrameDuration() {
		int duration = 0;
		// Returns 0 for a static image or an index outside the duration list. Otherwise durations
		// are floored at 100 ms, so 20 becomes 100.
		if (frameSet == null || !(frameSet.getFrameCount() > 1 && frameIndex < frameSet.getFrameDurations().size() && frameIndex >= 0)) {
			return 0;
		}
		duration = frameSet.getFrameDurations().get(frameIndex);
		return duration < 100 ? 100 : duration;
	}

	public int getNumberOfFrames() {
		if (frameSet == null)
			return 0;
		else
			return frameSet.getFrameCount();
	}

	public void loadNextFrame() {
		if (frameSet != null) {
			// This reads the index nextFrame will move to, without changing frameIndex.
			int index = frameSet.getFrameCount() > 0 ? (frameIndex + 1) % frameSet.getFrameCount() : 0;
			// The key joins the guid and the index as text, so guid "ab" with index 1 becomes
			// "ab1".
			Drawable drawable = BQMMBitmapCache.getInstance().getDrawable(frameSet.getGuid() + index);
			if (drawable == null) {
				Bitmap bitmap = null;
				// Decodes at 80 or 240 pixels, twice the default emojiSize and stickerSize.
				int wh = emoji.isEmoji() ? 80 : 240;
				if (emoji.isEmoji()) {
					if (emoji.getMainImage() != null && emoji.getMainImage().endsWith(".gif")) {
						bitmap = bitmapFromFile(frameSet.getFramePaths().get(index), wh, wh);
					} else if (emoji.getMainImage() != null && emoji.getMainImage().endsWith(".png")) { // 图片
						bitmap = bitmapFromFile(emoji.getPathofThumb(), wh, wh);
					}
				} else {
					if (emoji.getMainImage() != null && emoji.getMainImage().endsWith(".gif")) {
						bitmap = bitmapFromFile(frameSet.getFramePaths().get(index), wh, wh);
					} else if (emoji.getMainImage() != null && emoji.getMainImage().endsWith(".png")) { // 图片
						 bitmap = bitmapFromFile(emoji.getPathofThumb(), wh, wh);
					}
				}
				
				// If decoding fails, currentDrawable keeps the previous frame or the placeholder.
				if (bitmap != null) {
					drawable = new BitmapDrawable(bitmap);
					BQMMBitmapCache.getInstance().addImageToCache(frameSet.getGuid() + index, drawable);
					currentDrawable = drawable;
				}
			} else {
				currentDrawable = drawable;
			}
		} else {
			notifyResourceLost();
		}
	}

	private void notifyResourceLost() {
		handler.sendEmptyMessage(1001);
	}

	public void loadFirstFrame() {
		loadFrameData();
		if (frameSet == null) {
			// Decoding the file is only the fallback when the cache was missing or incomplete.
			loadGifFromFile();
		}
		loadNextFrame();
	}

	private void loadGifFromFile() {
		if (frameSet == null) {
			if (emoji.getMainImage() != null && emoji.getMainImage().endsWith(".gif")) {
				File f = new File(emoji.getPathofImage());
				if (f.exists()) {
					GifLoader gifLoader = new GifLoader(BQMM.getInstance().getApplicationContext());
					InputStream is = null;
					try {
						is = new FileInputStream(f);
						gifLoader.loadGif(is, emoji.getGuid(), emoji.getPackageId());
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				// The cache is read again even when the file is missing or loading threw, and the
				// same completeness check applies.
				frameSet = (GifFrameSet) CacheUtils.readObject(BQMM.getInstance().getApplicationContext(), "bqmm_gif" + emoji.getPackageId(), emoji.getGuid());
				if (frameSet != null && (frameSet.getFrameCount() <= 0 || frameSet.getFramePaths() == null || frameSet.getFramePaths().size() < frameSet.getFrameCount())) { // 帧数据不完整
					frameSet = null;
				}
			}
		}
	}

	// Bounds are reapplied on every call, with the explicit width and height taking precedence
	// over the static sizes.
	public Drawable getDrawable() {
		if (width > 0 && height > 0) {
			currentDrawable.setBounds(0, 0, width, height);
		} else if (emoji.isEmoji()) {
			currentDrawable.setBounds(0, 0, emojiSize, emojiSize);
		} else {
			currentDrawable.setBounds(0, 0, stickerSize, stickerSize);
		}
		return currentDrawable;
	}
}
