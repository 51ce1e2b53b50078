/*
 * Shows one web emoji as the only content of a TextView. setEmoji stores the emoji's identity and
 * calls loadEmoji. loadEmoji shows a loading sticker, then either draws straight from cached GIF
 * frames or asks the downloader and passes the result to the main-thread EmojiHandler. Every
 * message carries computeHash() in arg1, and the handler drops any message whose value no longer
 * matches the view's current emoji, so late replies for an emoji the view no longer shows are
 * ignored. Animated spans are started and stopped as the view attaches, detaches, changes
 * visibility or gets new text.
 */
package com.ixdetec.bqmmsdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.valnezo.sdk.widget.search.AssetDrawable;
import com.ixdetec.bqmmsdk.bean.WebEmoji;
import com.ixdetec.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmsdk.cache.EmojiPrefs;
import com.ixdetec.bqmmsdk.download.EmojiDownloader;
import com.ixdetec.bqmmsdk.download.GifDecodeResult;
import com.ixdetec.bqmmsdk.manager.EmojiDao;
import com.ixdetec.bqmmsdk.manager.WebEmojiListener;
import com.ixdetec.bqmmsdk.stats.events.ViewStatistics;
import com.ixdetec.bqmmsdk.spanimage.AnimatedEmojiSpan;
import com.ixdetec.bqmmsdk.spanimage.EmojiAnimationDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("AppCompatCustomView")
public final class EmojiTextView extends TextView implements EmojiIdListener {

    /**
     * Shared by every instance. It marks request ids whose reload from onEmojiLoaded has begun, so
     * the same id is not reloaded again until showEmoji or a failed load clears the mark.
     */
    private static SparseBooleanArray loadingIds;

    static {
        loadingIds = new SparseBooleanArray();
    }

    private String guid;
    private String mainImage;
    private Boolean animated;
    private String packageId;
    private int width;
    private int height;
    private List<StickerSpan> stickers = new ArrayList<StickerSpan>();
    private Drawable loadingDrawable = AssetDrawable.create(getContext(),
            "bqmm_emoji_loading.png");
    private boolean loadingEnabled = true;
    private EmojiHandler handler = new EmojiHandler(this);
    private boolean attached;

    public EmojiTextView(Context context) {
        this(context, null);
    }

    private EmojiTextView(Context context, AttributeSet attrs) {
        super(context, null, 0);
    }

    /**
     * The request id is the sum of the guid and packageId hash codes, width, height and the
     * Boolean's hash. Example: null guid and packageId, 100x100 and animated true give
     * 0+0+100+100+1231 = 1431.
     */
    int computeHash() {
        int hashCode = 0;
        if (guid != null) {
            hashCode += guid.hashCode();
        }
        if (packageId != null) {
            hashCode += packageId.hashCode();
        }
        hashCode += width;
        hashCode += height;
        // animated stays null until setEmoji runs, so this method needs setEmoji to have been
        // called first.
        hashCode += animated.hashCode();

        return hashCode;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        attachSpans();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        detachSpans();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE and GONE stop the animations, and only VISIBLE restarts them. changedView may
        // be this view or one of its ancestors.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            detachSpans();
        } else if (visibility == View.VISIBLE) {
            attachSpans();
        }
    }

    private void attachSpans() {
        AnimatedEmojiSpan[] spans = findSpans(getText());
        startAll(spans);
    }

    private void detachSpans() {
        AnimatedEmojiSpan[] spans = findSpans(getText());
        stopAll(spans);
    }

    /**
     * Returns null rather than an empty array for text that is not Spanned; startAll and stopAll
     * treat null as no spans.
     */
    private static AnimatedEmojiSpan[] findSpans(CharSequence text) {
        if (text instanceof Spanned) {
            final Spanned spanned = (Spanned) text;

            AnimatedEmojiSpan[] spans = spanned.getSpans(0, spanned.length(),
                    AnimatedEmojiSpan.class);
            return spans;
        }
        return null;
    }

    private static void startAll(AnimatedEmojiSpan[] spans) {
        if (spans != null) {
            for (AnimatedEmojiSpan span : spans) {
                span.start();
            }
        }
    }

    private static void stopAll(AnimatedEmojiSpan[] spans) {
        if (spans != null) {
            for (AnimatedEmojiSpan span : spans) {
                span.stop();
            }
        }
    }

    public void setEmoji(String guid, String mainImage, int width, int height,
                         boolean animated, String packageId) {
        ViewStatistics.gifViewCounter.log(guid);
        this.width = width;
        this.height = height;
        this.guid = guid;
        this.mainImage = mainImage;
        this.animated = animated;
        this.packageId = packageId;
        loadEmoji();
    }

    /**
     * The loading sticker goes up first, so something shows while the cache is checked or the
     * download runs; with loading disabled the previous text stays until the result arrives.
     */
    private void loadEmoji() {
        if (loadingEnabled) {
            showLoading();
        }
        EmojiPrefs cache = EmojiPrefs.getInstance();
        GifDecodeResult result = (GifDecodeResult) cache.getGif(packageId, guid);
        // A missing entry, or one with no frames, counts as a miss and triggers a download of a
        // one-item list.
        if (result == null || result.getFrames().size() <= 0) {
            WebEmoji emoji = new WebEmoji();
            emoji.setMainImage(mainImage);
            emoji.setGuid(guid);
            emoji.setIs_animated(animated);
            emoji.setPackageId(packageId);
            List<WebEmoji> emojis = new ArrayList<WebEmoji>();
            emojis.add(emoji);
            EmojiDownloader.getInstance().downloadWebEmojis(emojis,
                    new WebEmojiListener<WebEmoji>() {

                        @Override
                        public void onComplete() {
                            // onComplete carries no emoji, so the handler sees a null obj and
                            // takes the failure branch, showing the load-fail sticker.
                            handler.sendMessage(handler.obtainMessage(
                                    EmojiHandler.LOAD_FINISHED, computeHash(), 0));
                        }

                        @Override
                        public void onWebEmojisLoaded(List<WebEmoji> emojis) {
                            // Only the first emoji is forwarded, matching the single-item request.
                            // computeHash is read when the callback runs, so if setEmoji changed
                            // the emoji meanwhile, the handler discards this reply.
                            Message message = handler.obtainMessage(
                                    EmojiHandler.LOAD_FINISHED, computeHash(), 0);
                            message.obj = emojis.get(0);
                            handler.sendMessage(message);
                        }
                    });
        } else {
            // On a cache hit the frame count is saved through EmojiDao before the emoji is drawn.
            WebGifInfo info = new WebGifInfo();
            info.setGifGuid(guid);
            info.setPackageGuid(packageId);
            info.setGifFrameCount(result.getFrameCount());
            EmojiDao.getInstance().saveWebGifInfo(info);
            WebEmoji emoji = new WebEmoji();
            emoji.setGuid(guid);
            emoji.setMainImage(mainImage);
            emoji.setIs_animated(animated);
            emoji.setPackageId(packageId);
            showEmoji(emoji);
        }
    }

    private void showEmoji(WebEmoji emoji) {
        emoji.setWebEmoji(true);
        emoji.setIsEmoji(false);
        String prefix = "bqmmGif";
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(prefix);
        // The drawable receives the request id as a decimal string together with this view.
        EmojiAnimationDrawable mInlineDrawable = new EmojiAnimationDrawable(
                emoji, computeHash() + "", this,
                width, height);
        AnimatedEmojiSpan.ViewInvalidator invalidator = new AnimatedEmojiSpan.ViewInvalidator(
                this);
        // The one span covers the whole placeholder word.
        ssb.setSpan(
                new AnimatedEmojiSpan(mInlineDrawable, invalidator),
                ssb.length() - prefix.length(), ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Unmarking the id lets a later onEmojiLoaded for the same emoji trigger a reload again.
        loadingIds.delete(computeHash());
        this.setText(ssb);
    }

    private void showLoading() {
        setDrawableSticker(loadingDrawable);
        // The sticker is added animating; this LOADING message turns that off 50 ms later, but
        // only if the view still shows the same emoji.
        handler.sendMessageDelayed(
                handler.obtainMessage(EmojiHandler.LOADING, computeHash(), 0),
                50);
    }

    public void disableLoading() {
        loadingEnabled = false;
    }

    private void setDrawableSticker(Drawable drawable) {
        if (drawable != null) {
            // stickers only ever holds the current sticker, so the handler's LOADING case changes
            // just that one.
            stickers.clear();
            String prefix = "webSticker";
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            // The bounds are a square of the larger side: width 120 and height 80 give 120x120. A
            // null drawable leaves both the text and the sticker list untouched.
            int sizeHint = Math.max(width, height);
            drawable.setBounds(0, 0, sizeHint, sizeHint);
            ssb.append(prefix);
            StickerSpan sticker = new StickerSpan(drawable);
            sticker.setAnimating(true);
            ssb.setSpan(sticker, 0, ssb.length(), 33);
            stickers.add(sticker);
            this.setText(ssb);
        }

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Old spans are stopped before the text is replaced, because afterwards they can no longer
        // be found. The new spans start only while the view is attached to a window.
        detachSpans();
        super.setText(text, type);
        if (attached) {
            attachSpans();
        }
    }

    @Override
    public void onEmojiLoaded(String hashCode) {
        try {
            // A non-numeric id is ignored. A reload happens only when the id matches the emoji now
            // shown and is not already marked. The mark is set after loadEmoji returns; on a cache
            // hit, showEmoji has already run inside loadEmoji, so the mark stays set.
            int requestId = Integer.parseInt(hashCode);
            if (requestId == computeHash()
                    && !loadingIds.get(requestId)) {
                loadEmoji();
                loadingIds.put(requestId, true);
            }
        } catch (NumberFormatException e) {
            return;
        }
    }

    /**
     * Bound to the main looper, so view updates run on the UI thread whatever thread the
     * downloader calls back on. The view is held weakly, so queued messages do not keep a
     * discarded view alive.
     */
    static final class EmojiHandler extends Handler {
        static final int LOADING = 100;
        static final int LOAD_FINISHED = 101;
        private WeakReference<EmojiTextView> owner;

        EmojiHandler(EmojiTextView owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<EmojiTextView>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            EmojiTextView tv = owner.get();
            // A message is stale if the view has been collected or the emoji has changed since the
            // message was created; stale messages are dropped.
            if (tv == null || tv.computeHash() != msg.arg1) {
                return;
            }
            switch (msg.what) {
                case LOADING:
                    for (StickerSpan sticker : tv.stickers) {
                        sticker.setAnimating(false);
                    }
                    tv.postInvalidate();
                    break;
                case LOAD_FINISHED:
                    if (msg.obj != null) {
                        tv.showEmoji((WebEmoji) msg.obj);
                    } else {
                        // The fail sticker replaces the loading one, and the id is unmarked so a
                        // later onEmojiLoaded can retry. An immediate LOADING message then turns
                        // the new sticker's animating flag off.
                        tv.setDrawableSticker(ResourceHelper
                                .getDrawable3("bqmm_emoji_loadfail", null));
                        loadingIds.delete(tv.computeHash());
                        tv.handler
                                .sendMessage(tv.handler.obtainMessage(
                                        EmojiHandler.LOADING, tv.computeHash(),
                                        0));
                    }
                    break;
            }
        }
    }
}
