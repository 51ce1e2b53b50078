/*
 * Shows one web sticker or GIF as an animated image span in a TextView. A show call records the
 * sticker's guid, package, size and GIF flag, which together form a cache key. It then shows a
 * placeholder and either builds the span from frames already held in GifStore or fetches the emoji
 * through EventCenter. Results arrive on the main looper as handler messages tagged with the cache
 * key, and a message whose key no longer matches the view's current key is dropped. Animation
 * starts and stops as the view attaches, detaches, changes visibility or replaces its text.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.ixdetec.bqmmsdk.bean.WebEmoji;
import com.ixdetec.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmsdk.core.EventCenter;
import com.ixdetec.bqmmsdk.core.GifRecord;
import com.ixdetec.bqmmsdk.sdk.gif.GifRequestRegistry;
import com.ixdetec.bqmmsdk.sdk.EmojiLocalStore;
import com.ixdetec.bqmmsdk.sdk.WebEmojiCallback;
import com.ixdetec.bqmmsdk.utils.GifStore;
import com.ixdetec.bqmmsdk.widget.gif.BQMMAnimatedGifDrawable;
import com.ixdetec.bqmmsdk.widget.gif.BQMMAnimatedImageSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BQMMGifView extends TextView implements EmojiResourceListener {

    private String guid;
    private String packageId;
    private String imageUrl;
    private int stickerWidth;
    private int stickerHeight;
    private Boolean isGif;
    /**
     * Tracks window attachment so that new text starts animating only while attached.
     */
    private boolean attached;

    /**
     * If this resource is missing, the drawable is null and no loading placeholder is drawn.
     */
    private Drawable loadingDrawable = ColorResources.getDrawable("bqmm_emoji_loading", (Drawable)null);
    private boolean placeholderEnabled = true;
    /**
     * Holds only the latest placeholder's spans; it is cleared for each new placeholder, so
     * message 100 affects only those spans.
     */
    private List<PlaceholderSpan> placeholderSpans = new ArrayList<>();

    /**
     * Keys already reloaded after a resource loss. It is static, so it is shared by every
     * instance, and a key's mark is cleared once that key shows or fails.
     */
    private static SparseBooleanArray retriedIds = new SparseBooleanArray();

    public BQMMGifView(Context context) {
        this(context, null);
    }

    public BQMMGifView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public BQMMGifView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;

        startGifs();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        attached = false;
        stopGifs();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // GONE and INVISIBLE stop the spans and VISIBLE restarts them; this switch does not check
        // attached.
        switch (visibility) {
            case View.GONE:
            case View.INVISIBLE:
                stopGifs();
                break;

            case View.VISIBLE:
                startGifs();
                break;

            default:
                break;
        }
    }

    private void startGifs() {
        CharSequence text = getText();
        BQMMAnimatedImageSpan[] spans = getImageSpans(text);
        startSpans(spans);
    }

    private void stopGifs() {
        CharSequence text = getText();
        BQMMAnimatedImageSpan[] spans = getImageSpans(text);
        stopSpans(spans);
    }

    @Nullable
    private BQMMAnimatedImageSpan[] getImageSpans(CharSequence text) {
        // Text that is not Spanned has no spans, so null is returned and start and stop do
        // nothing.
        if (text instanceof Spanned) {
            Spanned spanned = (Spanned)text;
            return spanned.getSpans(0, spanned.length(), BQMMAnimatedImageSpan.class);
        } else {
            return null;
        }
    }

    private void startSpans(@Nullable BQMMAnimatedImageSpan[] spans) {
        if (spans != null) {
            for (BQMMAnimatedImageSpan span : spans) {
                span.startDraw();
            }
        }
    }

    private void stopSpans(@Nullable BQMMAnimatedImageSpan[] spans) {
        if (spans != null) {
            for (BQMMAnimatedImageSpan span : spans) {
                span.stopDraw();
            }
        }
    }

    public void showThumbnail(String guid, String imageUrl, int stickerWidth, int stickerHeight, boolean isGif) {
        this.showBQMMGif(guid, imageUrl, stickerWidth, stickerHeight, isGif, "websticker_thumb_package");
    }

    public void showGif(String guid, String imageUrl, int stickerWidth, int stickerHeight, boolean isGif) {
        this.showBQMMGif(guid, imageUrl, stickerWidth, stickerHeight, isGif, "websticker_main_package");
    }

    public void showBQMMGif(String guid, String imageUrl, int stickerWidth, int stickerHeight, boolean isGif, String packageId) {
        GifRequestRegistry.INSTANCE.register(guid);

        // All six fields feed getCacheKey, so they must be set before loadGif tags its messages
        // with the key.
        this.stickerWidth = stickerWidth;
        this.stickerHeight = stickerHeight;
        this.guid = guid;
        this.imageUrl = imageUrl;
        this.isGif = isGif;
        this.packageId = packageId;

        loadGif();
    }

    private void loadGif() {
        // When the placeholder is disabled, the old content stays until the result arrives.
        if (placeholderEnabled) {
            showLoadingPlaceholder();
        }

        // Cached frames let the sticker show at once, after its frame count is recorded in
        // EmojiLocalStore; a record with zero frames counts as not cached.
        GifRecord gifRO = (GifRecord) GifStore.getInstance().find(packageId, guid);
        if (gifRO != null && gifRO.getFrames().size() > 0) {
            WebGifInfo gifInfo = new WebGifInfo();
            gifInfo.setGifGuid(guid);
            gifInfo.setPackageGuid(packageId);
            gifInfo.setGifFrameCount(gifRO.getFrameCount());
            EmojiLocalStore.getInstance().putGifInfo(gifInfo);

            WebEmoji gifEmoji = new WebEmoji();
            gifEmoji.setGuid(guid);
            gifEmoji.setMainImage(imageUrl);
            gifEmoji.setIs_animated(isGif);
            gifEmoji.setPackageId(packageId);

            showEmoji(gifEmoji);
        } else {
            WebEmoji gifEmoji = new WebEmoji();
            gifEmoji.setMainImage(imageUrl);
            gifEmoji.setGuid(guid);
            gifEmoji.setIs_animated(isGif);
            gifEmoji.setPackageId(packageId);
            List<WebEmoji> emojiList = new ArrayList<>();
            emojiList.add(gifEmoji);

            // The message is obtained now, so it carries the key from request time; if the view
            // gets another sticker before the fetch returns, the handler sees a different key and
            // drops the result.
            final Message message = handler.obtainMessage(101, getCacheKey(), 0);
            EventCenter.getInstance().fetchWebEmojis(emojiList, new WebEmojiCallback() {
                @Override
                public void onWebEmojisLoaded(List<WebEmoji> downloadedEmojiList) {
                    // The first downloaded emoji becomes the payload; a null entry makes the
                    // handler show the failure placeholder.
                    message.obj = downloadedEmojiList.get(0);
                    handler.sendMessage(message);
                }
            });
        }
    }

    private void showEmoji(WebEmoji emoji) {
        // Flags the emoji as a web emoji rather than a small inline emoji.
        emoji.setWebEmoji(true);
        emoji.setIsEmoji(false);

        final SpannableStringBuilder spannableString = new SpannableStringBuilder();
        String defaultContent = "bqmmGif";
        spannableString.append(defaultContent);
        // The drawable receives the cache key as a string, the same form onEmojiResourceLost
        // parses back.
        final BQMMAnimatedGifDrawable drawable = new BQMMAnimatedGifDrawable(emoji, String.valueOf(getCacheKey()), this, stickerWidth,stickerHeight);
        BQMMAnimatedImageSpan.ViewCallback callback = new BQMMAnimatedImageSpan.ViewCallback(this);
        final BQMMAnimatedImageSpan span = new BQMMAnimatedImageSpan(drawable, callback);
        // The span covers the whole seven-character text, from 0 to 7.
        spannableString.setSpan(span, spannableString.length() - defaultContent.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A successful show clears the retry mark, so a later loss of this key can reload once
        // more.
        retriedIds.delete(getCacheKey());
        setText(spannableString);
    }

    /**
     * Sums the guid and package hashes, the width, the height and the GIF flag's hash: width 100,
     * height 100 and true (hash 1231) add 1431 to the two string hashes, with int overflow
     * wrapping. isGif must already be set, so the key is valid only after showBQMMGif.
     */
    int getCacheKey() {
        int hashCode = 0;
        if (guid != null) {
            hashCode += guid.hashCode();
        }
        if (packageId != null) {
            hashCode += packageId.hashCode();
        }

        hashCode += stickerWidth;
        hashCode += stickerHeight;
        hashCode += isGif.hashCode();

        return hashCode;
    }

    private void showLoadingPlaceholder() {
        showPlaceholder(loadingDrawable);
        // Pending is cleared 50 ms later through message 100, which is tagged with the current
        // key.
        handler.sendMessageDelayed(handler.obtainMessage(100, getCacheKey(), 0), 50);
    }

    private void showLoadFailed() {
        // On failure the retry mark is cleared and pending is cleared at once instead of after a
        // delay.
        showPlaceholder(ColorResources.getDrawable("bqmm_emoji_loadfail", (Drawable)null));
        retriedIds.delete(getCacheKey());
        handler.sendMessage(handler.obtainMessage(100, getCacheKey(), 0));
    }

    public void enableLoadingPlaceholder() {
        placeholderEnabled = true;
    }

    public void disableLoadingPlaceholder() {
        placeholderEnabled = false;
    }

    private void showPlaceholder(@Nullable Drawable placeholder) {
        if (placeholder != null) {
            placeholderSpans.clear();

            final SpannableStringBuilder spannableString = new SpannableStringBuilder();
            // The placeholder is square and takes the larger side, so 120 by 80 gives 120 by 120.
            int size = Math.max(stickerWidth, stickerHeight);
            placeholder.setBounds(0, 0, size, size);
            spannableString.append("webSticker");
            PlaceholderSpan span = new PlaceholderSpan(placeholder);
            span.setPending(true);
            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            placeholderSpans.add(span);

            setText(spannableString);
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Old spans stop before the text is replaced; new ones start only while attached, and
        // otherwise onAttachedToWindow starts them.
        stopGifs();
        super.setText(text, type);
        if (attached) {
            startGifs();
        }
    }

    @Override
    public void onEmojiResourceLost(String key) {
        try {
            // Keys are numeric cache keys, and a non-numeric key is ignored. A matching key
            // reloads only if it has not been retried yet, and it is marked after loadGif starts.
            int keyInt = Integer.parseInt(key);
            if (keyInt == getCacheKey() && !retriedIds.get(keyInt)) {
                loadGif();
                retriedIds.put(keyInt, true);
            }
        } catch (NumberFormatException e) {
            // not a cache key of this view, nothing to reload
        }
    }

    private static class GifMessageHandler extends Handler {
        WeakReference<BQMMGifView> viewRef;

        GifMessageHandler(BQMMGifView view) {
            // Bound to the main looper so view updates run on the UI thread, whichever thread sent
            // the message.
            super(Looper.getMainLooper());

            viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            BQMMGifView view = viewRef.get();
            // Drops messages for a view that has been collected or for a key that is no longer
            // current.
            if (view == null || view.getCacheKey() != msg.arg1) {
                return;
            }

            switch(msg.what) {
                // 100 clears pending on the current placeholder spans and redraws.
                case 100: {
                    for (PlaceholderSpan span : view.placeholderSpans) {
                        span.setPending(false);
                    }
                    view.postInvalidate();
                    break;
                }

                // 101 carries the fetch result: an emoji shows the sticker, and null shows the
                // failure placeholder.
                case 101: {
                    if (msg.obj != null) {
                        view.showEmoji((WebEmoji)msg.obj);
                    } else {
                        view.showLoadFailed();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Each view owns one handler, which refers back to the view only weakly.
     */
    private GifMessageHandler handler = new GifMessageHandler(this);
}
