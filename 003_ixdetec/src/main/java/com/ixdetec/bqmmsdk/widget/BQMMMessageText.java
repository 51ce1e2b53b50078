/*
 * Shows a chat message body (plain text, an emoji, a sticker or a web GIF) through an inner
 * EmojiPreviewView, and adds a promotion layer: a small icon over the text's top-right corner and
 * a tip row beneath it. Each show call first resets the promotion state and advances a request
 * counter, then asks PromotionLoader for a link. A callback applies its link only if the counter
 * has not moved since the load began. Clicks go to an internal forwarder, which may open the
 * promotion, emoji or GIF detail screen and then passes the click on to the listener set from
 * outside.
 */
package com.ixdetec.bqmmsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixdetec.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.PromotionLink;
import com.ixdetec.bqmmsdk.resourceutil.PromotionLoader;
import com.ixdetec.bqmmsdk.resourceutil.ResourceIds;
import com.ixdetec.bqmmsdk.resourceutil.ViewIds;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmsdk.ui.store.EmojiDetail;
import com.ixdetec.sop.util.HashUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;

public class BQMMMessageText extends RelativeLayout {

    public static final String WEBTYPE = "webtype";
    public static final String FACETYPE = "facetype";
    public static final String EMOJITYPE = "emojitype";

    /**
     * Holds the sticker code or GIF id whose promotion is currently applied; every reset sets it
     * back to empty, and it is sent to the detail screen as emoji_code.
     */
    String emojiCode = "";

    private final BQMMGifView gifView;
    private final PromotionTipView tipView;
    private String gifUrl = "";
    private String gifId;
    private ContextThemeWrapper themeContext;
    PromotionLink promotionLink;
    private EmojiPreviewView textView;
    private ClickForwarder clickListener;
    private String stickerCode;
    /**
     * Generation counter for promotion loads: resetPromotion increments it and each load captures
     * its value, so a callback that captured 3 while the counter is now 4 is dropped.
     */
    private int promotionRequest;

    public BQMMMessageText(@NonNull Context context) {
        this(context, null);
    }

    public BQMMMessageText(@NonNull Context context, @StyleRes int defStyleRes) {
        this(context, null, defStyleRes);
    }

    public BQMMMessageText(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private BQMMMessageText(@NonNull Context context, @Nullable AttributeSet attrs, @StyleRes int defStyleRes) {
        super(context, attrs);

        // A nonzero style passed in wins; otherwise the style named BQMMMessageText is looked up,
        // and if that lookup throws ClassNotFoundException the wrapper gets theme 0.
        int defaultTextTheme =  defStyleRes;
        if (defaultTextTheme == 0) {
            try {
                defaultTextTheme = ResourceIds.getIdentifier(context, "style", "BQMMMessageText");
            } catch (ClassNotFoundException e) {
                // keep theme 0 when the style cannot be resolved
            }
        }
        themeContext = new ContextThemeWrapper(context,  defaultTextTheme);

        textView = new EmojiPreviewView(themeContext);
        textView.setId(ViewIds.generate());
        textView.setId(ViewIds.generate());
        // Every text the inner view displays passes through modifyTextBeforeDisplay, which
        // subclasses can override; the default returns the text unchanged.
        textView.setTextTransformer(new EmojiPreviewView.TextTransformer() {
            @Override
            public CharSequence transform(CharSequence text) {
                return modifyTextBeforeDisplay(text);
            }
        });
        addView(textView);

        gifView = new BQMMGifView(getContext());
        gifView.disableLoadingPlaceholder();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The icon overlay takes the text view's right and top edges, so it sits over the
        // top-right corner; these rules depend on the id set above.
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, textView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, textView.getId());
        addView(gifView, layoutParams);

        tipView = new PromotionTipView(context);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The tip row sits under the text, flush left and 6 dp below, and stays GONE until a
        // promotion tip is parsed.
        layoutParams1.addRule(RelativeLayout.BELOW, textView.getId());
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.topMargin = DensityUtils.dip2px(6);
        tipView.setLayoutParams(layoutParams1);
        tipView.setVisibility(View.GONE);
        addView(tipView);

        clickListener = new ClickForwarder(this);
        // super is used because the override below only stores a delegate; the forwarder must be
        // the real listener so its detail handling runs before any outside listener.
        super.setOnClickListener(clickListener);
    }

    /**
     * @param bigHide 为 true 时提示保留占位（INVISIBLE），否则隐藏（GONE）
     */
    private void resetPromotion(boolean bigHide) {
        // Clearing the link and advancing the counter make any load already in flight be ignored
        // when it returns.
        promotionLink = null;
        emojiCode = "";
        promotionRequest++;
        gifView.setVisibility(View.INVISIBLE);
        tipView.setVisibility(bigHide ? View.INVISIBLE : View.GONE);
    }

    private void loadStickerPromotion(final String emojiCode) {
        // A null code skips the load, so the tip keeps the visibility resetPromotion gave it.
        if (emojiCode != null) {
            // INVISIBLE reserves the tip's space while the load runs.
            tipView.setVisibility(View.INVISIBLE);
            final int request = promotionRequest;
            PromotionLoader.loadStickerPromotion(emojiCode, new PromotionLoader.Callback() {
                @Override
                public void onPromotionLoaded(PromotionLink link, String linkLabel) {
                    // Stale if another show call reset the promotion after this load began.
                    if (request != promotionRequest) {
                        return;
                    }
                    promotionLink = link;
                    BQMMMessageText.this.emojiCode = emojiCode;
                    showIcon();
                    showTip();
                }
            });
        }
    }

    private void loadGifPromotion(final String dataId) {
        if (dataId != null) {
            tipView.setVisibility(View.INVISIBLE);
            final int request = promotionRequest;
            PromotionLoader.loadGifPromotion(dataId, new PromotionLoader.Callback() {
                @Override
                public void onPromotionLoaded(PromotionLink link, String linkLabel) {
                    if (request != promotionRequest) {
                        return;
                    }
                    promotionLink = link;
                    emojiCode = dataId;
                    // This callback posts to the main looper before touching the views, while the
                    // sticker callback above updates them inside the callback itself.
                    final Handler handler = new Handler(Looper.getMainLooper());

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showIcon();
                            showTip();
                        }
                    });
                }
            });
        }
    }

    void showIcon() {
        // Called only right after a load callback assigns promotionLink.
        String icon = promotionLink.getIcon();
        if (icon != null) {
            gifView.setVisibility(VISIBLE);
            int dimension = DensityUtils.dip2px(25);
            // The icon URL's hash serves as its GIF id under one fixed package id; it is drawn as
            // a 25 dp square and animated only when the URL ends in .gif.
            String packageGuid = "_indicator_icon_package_";
            gifView.showBQMMGif(HashUtils.hash(icon), icon, dimension, dimension, icon.endsWith(".gif"), packageGuid);
        }
    }

    void showTip() {
        String tipString = promotionLink.getTip();
        try {
            // The tip is a JSON array string with the content at index 0 and the title at index 1;
            // with fewer than two entries, or text that is not a JSON array, the tip row is not
            // made visible.
            JSONArray infoObj = new JSONArray(tipString);
            if (infoObj.length() >= 2) {
                String contentString = infoObj.getString(0);
                String titleString = infoObj.getString(1);
                tipView.setContent(contentString);
                tipView.setTitle(titleString);
                tipView.setVisibility(VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Deprecated
    public void setBigEmojiShowSize(int width) {
        setStickerSize(width);
    }

    public void setStickerSize(int width) {
        textView.setStickerSize(width);
    }

    @Deprecated
    public void setSmallEmojiShowSize(int width) {
        setEmojiSize(width);
    }

    public void setEmojiSize(int width) {
        textView.setEmojiSize(width);
    }

    public void setShouldShowPlaceholder(boolean shouldShow) {
        textView.setShouldShowPlaceholder(shouldShow);
    }

    /**
     * An emoji has no promotion, so the reset hides the tip with GONE.
     */
    public void showEmoji(Emoji emoji) {
        textView.showEmoji(emoji);
        resetPromotion(false);
    }

    @Deprecated
    public void showMessage(String msgId, String msgTextString, String msgType, JSONArray msgData) {
        showMessage(msgTextString, msgType, msgData);
    }

    public void showSticker(JSONArray msgData) {
        // The display text comes from the sticker data, and the type is FACETYPE so that
        // showMessage loads the sticker promotion.
        showMessage(BQMMMessageHelper.getMsgCodeString(msgData), FACETYPE, msgData);
    }

    public void showBQMMGif(String guid, String gifUrl, int width, int height, int is_animate) {
        this.gifId = guid;
        this.gifUrl = gifUrl;
        // The reset runs before the load so the load captures the new counter value; true keeps
        // the tip's space reserved.
        resetPromotion(true);
        textView.showBQMMGif(guid, gifUrl, width, height, is_animate);
        loadGifPromotion(guid);
    }

    /**
     * Unlike the three-argument overload, this neither resets nor reloads the promotion.
     */
    public void showMessage(JSONArray msgData) {
        textView.showMessage(msgData);
    }

    public void showMessage(String msgTextString, String msgType, JSONArray msgData) {
        textView.showMessage(msgTextString, msgType, msgData);
        resetPromotion(false);
        stickerCode = null;
        // msgType must not be null. Only sticker messages load a promotion, keyed by the first
        // string of the first inner array: [["abc", ...]] gives abc. If the first element is not
        // an array, JSONException is caught and stickerCode stays null.
        if (msgType.equals(FACETYPE) && msgData != null && msgData.length() > 0) {
            try {
                    stickerCode = msgData.getJSONArray(0).optString(0);
                    loadStickerPromotion(stickerCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setDisableNextListenerUntilSuccess() {
        // Once set, the flag makes the forwarder pass clicks on only after the inner view reports
        // a successful load; nothing here clears it again.
        clickListener.disableNextUntilSuccess = true;
    }

    public void setUnicodeEmojiSpanSizeRatio(float ratio) {
        textView.setUnicodeEmojiSpanSizeRatio(ratio);
    }

    public String getStickerCode() {
        return stickerCode;
    }

    public String getGifId() {
        return gifId;
    }

    /**
     * {@link android.widget.TextView#setOnClickListener(android.view.View.OnClickListener)}
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // we use our own click listener internally, so be sure to forward those calls
        clickListener.setDelegate(listener);
    }

    public void setScrolling(boolean isScrolling) {
        textView.setScrolling(isScrolling);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    /**
     *  text theme
     * @param resid theme
     */
    public void setTextTheme(@StyleRes int resid) {
        // Changes the theme of the wrapper the inner view was created from.
        themeContext.setTheme(resid);
    }

    /**
     *  text color
     */
    public void setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }

    /**
     * TextView.setTextSize(int, float)
     */
    public void setTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
    }

    /**
     * TextView.setMovementMethod(MovementMethod)
     */
    public void setMovementMethod(MovementMethod method) {
        textView.setMovementMethod(method);
    }

    public void setMaxWidth(int maxWidth) {
        textView.setMaxWidth(maxWidth);
    }

    public void setMaxWidthDip(float maxWidth) {
        setMaxWidth(DensityUtils.dip2px(maxWidth));
    }

    /**
     * Hook for subclasses, reached through the transformer installed in the constructor for every
     * displayed text.
     */
    public CharSequence modifyTextBeforeDisplay(CharSequence textString) {
        return textString;
    }

    public void setConflictSpanClasses(Class[] conflictSpanClasses) {
        textView.setConflictSpanClasses(conflictSpanClasses);
    }

    /**
     * Internal click listener that holds the view weakly and keeps the outside listener as a
     * delegate.
     */
    private static class ClickForwarder implements OnClickListener {
        private WeakReference<BQMMMessageText> textRef;
        private OnClickListener delegate;
        private boolean disableNextUntilSuccess = false;

        ClickForwarder(BQMMMessageText text) {
            textRef = new WeakReference<>(text);
        }

        void setDelegate(OnClickListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onClick(View v) {
            BQMMMessageText text = textRef.get();
            if (text == null) {
                return;
            }

            // The view's context must be an Activity, because the cast is unchecked and the code
            // needs overridePendingTransition.
            Activity context = (Activity) text.getContext();
            if (context != null) {
                PromotionLink link = text.promotionLink;
                // Priority: a non-empty promotion link first, then the shown emoji, then a GIF
                // with both id and URL; at most one detail screen opens per click.
                if (link != null && !TextUtils.isEmpty(link.getLink())) {
                    Intent intent = new Intent(context, EmojiDetail.class);
                    // page links open as a URL. Any other type is treated as a video whose title,
                    // width and height come from tip indexes 2, 6 and 7, with width and height
                    // defaulting to -1.
                    if (TextUtils.equals(link.getLinkType(), "page")) {
                        intent.putExtra("url", link.getLink());
                    } else {
                        try {
                            String tip = link.getTip();
                            JSONArray infoObj = new JSONArray(tip);
                            int videoSizeIndex = 6;
                            int videoWidth = infoObj.optInt(videoSizeIndex, -1);
                            intent.putExtra("video_width", videoWidth);
                            int videoHeightIndex = 7;
                            int videoHeight = infoObj.optInt(videoHeightIndex, -1);
                            intent.putExtra("video_height", videoHeight);
                            intent.putExtra("video_title", infoObj.optString(2));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The video URL is added even when parsing the tip failed.
                        intent.putExtra("video_url", link.getLink());
                    }
                    intent.putExtra("emoji_code", text.emojiCode);
                    context.startActivity(intent);
                    context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else if (text.textView.getEmoji() != null) {
                    BQMM.getInstance().startOpenEmojiDetail(context, text.textView.getEmoji());
                } else if (!TextUtils.isEmpty(text.gifId) && !TextUtils.isEmpty(text.gifUrl)) {
                    Intent intent = new Intent(context, EmojiDetail.class);
                    intent.putExtra("gif_url", text.gifUrl);
                    intent.putExtra("gif_id", text.gifId);
                    context.startActivity(intent);
                }
            }

            // The outside listener runs after any detail screen, unless the gating flag is set and
            // the inner view has not finished loading successfully.
            if (delegate != null && (!disableNextUntilSuccess || text.textView.isLoadSucceeded())) {
                delegate.onClick(v);
            }
        }
    }

    /**
     * Returning true takes every touch from the children, so the text and icon never receive
     * touches and every click reaches the forwarder.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
