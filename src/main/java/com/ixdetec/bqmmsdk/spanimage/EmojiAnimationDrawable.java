/*
 * Supplies the frames of one emoji to AnimatedEmojiSpan, which calls prepare once and then
 * alternates advanceFrame and loadFrame. prepare sets bounds and finds decoded gif frames in
 * EmojiPrefs, decoding the gif with GifDecoder2 when none usable are stored. loadFrame turns the
 * file of the frame after frameIndex into a bitmap, shares it through BitmapCache and makes it
 * current; advanceFrame then moves frameIndex onto it. Non-gif images get a one-frame result so
 * the same path loads their thumbnail. When no frame data exists, the EmojiIdListener is told
 * through a Handler.
 */
package com.ixdetec.bqmmsdk.spanimage;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmsdk.bean.BaseEmoji;
import com.ixdetec.bqmmsdk.cache.AppUtils;
import com.ixdetec.bqmmsdk.cache.BitmapCache;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.download.GifDecodeResult;
import com.ixdetec.bqmmsdk.gif.GifDecoder2;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.widget.EmojiIdListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 这里是一个封装了EmojiId 或者是BaseEmoji 的Drawable 对象，请外部注意，这个对象并非真正的 Drawable.
 * 请注意，需要使用 getCurrentDrawable() 方法，来得到真正需要显示的 Drawable
 *
 */
public final class EmojiAnimationDrawable extends AnimationDrawable {
  /**
   * Shared by all instances as the current drawable until a frame bitmap loads.
   */
  private static Drawable placeholderDrawable = new BitmapDrawable();

  private int frameIndex = 0;

  private GifDecodeResult gifResult;

  private Drawable currentDrawable;

  /**
   * Set by advanceFrame; FrameDelayer subtracts it from now to see how much of the frame delay has
   * passed.
   */
  public long lastFrameTime;

  private int webWidth;

  private int webHeight;

  private BaseEmoji emoji;

  private String key;

  private Handler handler = new FrameHandler(this);

  private EmojiIdListener listener;

  private int emojiSize;

  private int otherSize;

  /**
   * Sets webWidth and webHeight, which prepare and getCurrentDrawable use only for web emojis;
   * emojiSize and otherSize stay 0.
   */
  public EmojiAnimationDrawable(BaseEmoji emoji, String key,
      EmojiIdListener listener, int webEmojiWidth, int webEmojiHeight) {
    this.emoji = emoji;
    this.key = key;
    this.webWidth = webEmojiWidth;
    this.webHeight = webEmojiHeight;
    this.listener = listener;
    currentDrawable = placeholderDrawable;
  }

  /**
   * Sets square sizes: emojiWidth serves as width and height for emojis, emojiHeight for other
   * kinds; webWidth and webHeight stay 0.
   */
  public EmojiAnimationDrawable(BaseEmoji baseEmoji, String emojiId,
      int emojiWidth, int emojiHeight, EmojiIdListener emojiIdListener) {
    this.emoji = baseEmoji;
    this.key = emojiId;
    this.emojiSize = emojiWidth;
    this.otherSize = emojiHeight;
    this.listener = emojiIdListener;
    currentDrawable = placeholderDrawable;
  }

  public void advanceFrame() {
    if (gifResult == null) {
      return;
    }
    // Wraps around: with 4 frames, index 3 becomes 0; a frame count of 0 keeps it at 0.
    frameIndex = gifResult.getFrameCount() <= 0 ? 0 : (frameIndex + 1)
        % gifResult.getFrameCount();
    lastFrameTime = System.currentTimeMillis();
  }

  public int getFrameDelay() {
    if (gifResult == null) {
      return 0;
    }
    if (gifResult.getFrameCount() <= 1) {
      return 0;
    }
    if (frameIndex > gifResult.getDelays().size() || frameIndex < 0) {
      return 0;
    }
    // The delay belongs to the next frame, the one loadFrame has already made current. Delays
    // under 100 ms are raised to 100, so 20 ms gif frames play at ten per second.
    int nextFrameIndex = gifResult.getFrameCount() <= 0 ? 0
        : (frameIndex + 1) % gifResult.getFrameCount();
    int i = gifResult
        .getDelays().get(nextFrameIndex);
    if (i < 100) {
      i = 100;
    }

    return i;
  }

  @Override
  public int getNumberOfFrames() {
    if (gifResult == null) {
      return 0;
    }
    return gifResult.getFrameCount();
  }

  public void loadFrame() {
    if (gifResult == null) {
      // No frame data yet: message 1001 makes FrameHandler pass this key to the listener, and the
      // current drawable stays as it was.
      handler.sendEmptyMessage(1001);
      return;
    }

    int nextFrameIndex = gifResult.getFrameCount() <= 0 ? 0
        : (frameIndex + 1) % gifResult.getFrameCount();
    // One key per emoji and frame; guid g1 in package p2 at frame 3 gives g1/p2/3, so instances
    // showing the same emoji share bitmaps.
    String cacheKey = gifResult.getGuid() + "/" + gifResult.getPackageId()
        + "/" + nextFrameIndex;

    BitmapDrawable cached = BitmapCache.getInstance().getDrawable(cacheKey);
    if (cached == null) {
      Bitmap bm = null;

      // Emojis decode at 80x80 and other kinds at 240x240; gifs read the frame file named in the
      // decoded result, other images read the thumbnail.
      if (emoji.isEmoji()) {
        // static emojis carry no decoded frames
        if (gifResult.getFrames() != null
            && gifResult.getFrames().size() > nextFrameIndex) {
          bm = BitmapCache.decodeSampledBitmap(
              gifResult.getFrames().get(nextFrameIndex), 80, 80);
        }
        if (emoji.getMainImage() != null
            && emoji.getMainImage().toLowerCase().endsWith(".gif")) {
          bm = BitmapCache.decodeSampledBitmap(
              gifResult.getFrames().get(nextFrameIndex), 80, 80);
        } else if (emoji.getMainImage() != null
            && emoji.getMainImage().endsWith(".png")) {
          bm = BitmapCache.decodeSampledBitmap(emoji.getPathofThumb(),
              80, 80);
        }
      } else if (emoji.getMainImage() != null
          && emoji.getMainImage().toLowerCase().endsWith(".gif")) {
        bm = BitmapCache.decodeSampledBitmap(
            gifResult.getFrames().get(nextFrameIndex), 240, 240);
      } else if (emoji.getMainImage() != null) {
        if (emoji.getPathofThumb() != null) {
          bm = BitmapCache.decodeSampledBitmap(emoji.getPathofThumb(),
              240, 240);
        } else {
          // fall back to the thumbnail stored in the package cache folder
          String tag = "THUMB_" + emoji.getGuid() + ".png";
          File mediaDir = AppUtils.getNoMediaDir(SdkManager.getInstance()
              .getContext(), "mmemoji_cache" + File.separator
              + emoji.getPackageId());
          File thumb = new File(mediaDir, tag);
          String thumbPath = thumb.getAbsolutePath();
          bm = BitmapCache.decodeSampledBitmap(
              thumbPath,
              240,
              240);
        }
      }
      // A failed decode caches nothing and leaves the previous frame or the placeholder current,
      // so a later call tries again.
      if (bm != null) {
        cached = new BitmapDrawable(bm);
        BitmapCache.getInstance().addDrawable(cacheKey, cached);
        currentDrawable = cached;
      }

    } else {
      currentDrawable = cached;
    }
  }

  /**
   * For gifs, a stored result counts only when it has a positive frame count and at least that
   * many frame files; otherwise it is dropped so the file is decoded below. Other images get a
   * one-frame result keyed by the emoji's guid and package, which lets loadFrame cache the
   * thumbnail like a gif frame.
   */
  public void prepare() {
    if (emoji.isWebEmoji()) {
      currentDrawable.setBounds(0, 0, webWidth, webHeight);
    } else if (emoji.isEmoji()) {
      setBounds(0, 0, emojiSize, emojiSize);
    } else {
      setBounds(0, 0, otherSize, otherSize);
    }
    if (emoji.getMainImage() != null) {
      if (emoji.getMainImage().toLowerCase().endsWith(".gif")) {
        gifResult = (GifDecodeResult) EmojiPrefs.getInstance().getGif(
            emoji.getPackageId(), emoji.getGuid());
        if(gifResult != null){
         List<String> frames = gifResult.getFrames();
         int frameCount = gifResult.getFrameCount();
         if(frameCount <= 0 || frames ==null || frames.size() < frameCount){
           gifResult = null;
         }
        }
      } else {
        gifResult = new GifDecodeResult();
        gifResult.setFrameCount(1);
        gifResult.setGuid(emoji.getGuid());
        gifResult.setPackageId(emoji.getPackageId());
      }
    }
    // no usable decoded frames yet: decode the gif file and read them again
    if (gifResult == null && emoji.getMainImage() != null
        && emoji.getPathofImage() != null
        && emoji.getMainImage().toLowerCase().endsWith(".gif")) {
      File src = new File(emoji.getPathofImage());
      if (src.exists()) {
        // decodeGif's return value is not used; the frames are looked up again in EmojiPrefs by
        // package and guid and checked by the same rule.
        new GifDecoder2().decodeGif(src, emoji.getGuid(), emoji.getPackageId(),
            emoji.isWebEmoji());
      }
      gifResult = (GifDecodeResult) EmojiPrefs.getInstance().getGif(
          emoji.getPackageId(), emoji.getGuid());
      if(gifResult != null){
        List<String> frames = gifResult.getFrames();
        int frameCount = gifResult.getFrameCount();
        if(frameCount <= 0 || frames ==null || frames.size() < frameCount){
          gifResult = null;
        }
       }
    }
    // Loads the frame after index 0, which is frame 0 itself for a one-frame image, or notifies
    // the listener if frames are still missing.
    loadFrame();
  }

  /**
   * Bounds are reset on each call because a cached BitmapDrawable may be shared with instances of
   * other sizes.
   */
  public Drawable getCurrentDrawable() {
    if (emoji.isWebEmoji()) {
      currentDrawable.setBounds(0, 0, webWidth,webHeight);
    } else if (emoji.isEmoji()) {
      currentDrawable.setBounds(0, 0, this.emojiSize, this.emojiSize);
    } else {
      currentDrawable.setBounds(0, 0, this.otherSize, this.otherSize);
    }
    return currentDrawable;
  }

  /**
   * Holds the drawable weakly so a pending message does not keep it alive; it handles messages on
   * the looper of the thread that built the drawable.
   */
  static final class FrameHandler extends Handler {
    private WeakReference<EmojiAnimationDrawable> drawableRef;

    FrameHandler(EmojiAnimationDrawable drawable) {
      this.drawableRef = new WeakReference<EmojiAnimationDrawable>(drawable);
    }

    @Override
    public void handleMessage(Message msg) {
      final EmojiAnimationDrawable drawable = drawableRef.get();
      if (drawable == null) {
        return;
      }
      switch (msg.what) {
      case 1001:
        if (null != drawable.listener && drawable.key != null) {
          drawable.listener.onEmojiLoaded(drawable.key);
        }
        break;
      }
    }
  }
}
