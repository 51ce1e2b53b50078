/*
 * Shows a chat message (text with emoji, or a single sticker) in an emoji text view, with a
 * promotion icon over its top-right corner and a tip view below it. showMessage loads the payload
 * and clears the old promotion state. For sticker messages it also records the sticker code,
 * counts a view event and starts an asynchronous link fetch, whose callback later fills the icon
 * and tip. Clicks go through a private listener that opens a detail activity chosen from the
 * promotion link, the current text or the GIF fields, then forwards to the caller's listener.
 */
package com.valnezo.store.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.store.activity.DTStoreEmojiDetailActivity;
import com.valnezo.store.session.SessionPayload;
import com.valnezo.store.visible.messaging.DTStoreMessage;
import com.valnezo.store.visible.messaging.DTStoreMessageElement;
import com.ixdetec.bqmmsdk.bean.PromotionLink;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.stats.events.EventManager;
import com.ixdetec.bqmmsdk.resourceutil.EmojiLinkManager;
import com.ixdetec.bqmmsdk.resourceutil.ViewIdGenerator;
import com.ixdetec.bqmmsdk.widget.EmojiTextView;
import com.ixdetec.bqmmsdk.widget.EmojiTextView2;
import com.ixdetec.bqmmsdk.widget.MessageTipView;
import com.ixdetec.sop.log.Md5Util;
import com.ixdetec.sop.api.models.open.forms.BQMMEventParam;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;

public class DTStoreMessageView extends RelativeLayout {
    /**
     * Values passed as messageType; showMessage starts the promotion lookup and view counting only
     * when the type equals FACETYPE.
     */
    public static final String FACETYPE = "facetype";
    public static final String EMOJITYPE = "emojitype";
    public static final String WEBTYPE = "webtype";
    /**
     * Wraps the caller's context with the resolved style; the content text view is built from this
     * wrapper, so the style must be resolved before it.
     */
    private ContextThemeWrapper mTextThemeWrapper;


    /**
     * Code or guid that the current promotion link belongs to; it is sent as the "emoji_code"
     * extra on click and reset to "" whenever the promotion is hidden.
     */
    private String emojiCode = "";
    private String gifUrl = "";
    private final EmojiTextView advertisementIcon;
    private final MessageTipView messageTip;
    /**
     * Null until a fetch callback delivers a link; the click listener opens the promotion only
     * when this is non-null and its link is non-empty.
     */
    private PromotionLink mPromotionLink;
    private EmojiTextView2 bqmmMessageTextContentView;
    private BQMMMessageTextClickedListener messageTextClickedListener;
    /**
     * Code of the sticker now shown, or null for non-sticker messages; the sticker fetch callback
     * compares against it to drop results for a sticker no longer displayed.
     */
    private String mStickerCode;
    private String mGifID;

    /**
     * Public entry for an explicit theme; 0 means the named default style is looked up instead.
     */
    public DTStoreMessageView(Context context, int theme) {
        this(context, null, 0, theme);
    }


    public DTStoreMessageView(Context context) {
        this(context, null);
    }

    public DTStoreMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DTStoreMessageView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Every public constructor ends here; theme 0 comes from the defStyle-free chains and triggers
     * the lookup of the style resource named "DTStoreMessageView".
     */
    private DTStoreMessageView(Context context, AttributeSet attrs, int defStyle, int theme) {
        super(context, attrs, defStyle);

        if (theme == 0) {
            try {
                theme = DensityUtils.getResourceId(context, "style", "DTStoreMessageView");
            } catch (ClassNotFoundException e) {
                // keep the default theme
            }

        }

        mTextThemeWrapper = new ContextThemeWrapper(context, theme);

        bqmmMessageTextContentView = new EmojiTextView2(mTextThemeWrapper);

        // The content view needs an id before the sibling layout rules below reference it through
        // getId().
        bqmmMessageTextContentView.setId(ViewIdGenerator.generateId());
        bqmmMessageTextContentView.setId(ViewIdGenerator.generateId());
        // Every text set on the content view passes through modifyTextBeforeDisplay, so a subclass
        // override rewrites all displayed text.
        bqmmMessageTextContentView.setTextFilter(new EmojiTextView2.TextFilter() {
            @Override
            public CharSequence onSetText(
                    CharSequence currentText) {
                return modifyTextBeforeDisplay(currentText);
            }
        });
        addView(bqmmMessageTextContentView);


        // Anchored to the content view's right and top edges so the promotion icon overlays its
        // top-right corner.
        advertisementIcon = new EmojiTextView(getContext());
        advertisementIcon.disableLoading();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_RIGHT, bqmmMessageTextContentView.getId());
        params.addRule(RelativeLayout.ALIGN_TOP, bqmmMessageTextContentView.getId());
        addView(advertisementIcon, params);

        // Placed below the content view, left-aligned with a 6dp scaled top margin, and GONE until
        // a promotion tip arrives.
        messageTip = new MessageTipView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, bqmmMessageTextContentView.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.topMargin = Math.round(DensityUtils.dpToPxScaled(6));
        messageTip.setLayoutParams(layoutParams);
        messageTip.setVisibility(View.GONE);
        addView(messageTip);

        messageTextClickedListener = new BQMMMessageTextClickedListener(this);
        // Goes to super because this class's setOnClickListener only stores the caller's listener
        // as the next one; without this the internal click handling would never be installed.
        super.setOnClickListener(messageTextClickedListener);
    }

    /**
     * Clears the link and code so a later click cannot open a promotion for the previous message;
     * reserveSpace chooses INVISIBLE (keeps the tip's height) over GONE for the tip.
     */
    private void hideAdvertisementIcon(boolean reserveSpace) {
        mPromotionLink = null;
        emojiCode = "";
        advertisementIcon.setVisibility(View.INVISIBLE);
        messageTip.setVisibility(reserveSpace ? View.INVISIBLE : View.GONE);
    }

    /**
     * A null code does nothing. The tip becomes INVISIBLE so its space is reserved while the fetch
     * runs.
     */
    private void showPromotionIconForSticker(final String code) {
        if (code == null) {
            return;
        }
        messageTip.setVisibility(View.INVISIBLE);
        EmojiLinkManager.fetchLinkFromStore(code, new EmojiLinkManager.LinkResultListener() {
            @Override
            public void result(PromotionLink promotionLink, String iconURL) {
                // Drops stale results: after showSticker("a") then showSticker("b"), a late result
                // for "a" no longer matches mStickerCode and is ignored.
                if (!TextUtils.equals(code, mStickerCode)) {
                    return;
                }
                mPromotionLink = promotionLink;
                emojiCode = code;
                loadPromotionIcon();
                showTip();
            }
        });
    }

    private void showPromotionIconForGif(final String guid) {
        if (guid == null) {
            return;
        }
        messageTip.setVisibility(View.INVISIBLE);
        EmojiLinkManager.fetchLinkFromSop(guid, new EmojiLinkManager.LinkResultListener() {

            @Override
            public void result(final PromotionLink promotionLink, final String iconURL) {
                mPromotionLink = promotionLink;
                emojiCode = guid;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadPromotionIcon();
                        showTip();
                    }
                });

            }
        });
    }

    /**
     * Requires mPromotionLink to be set, as both callbacks do first; with a null icon URL the icon
     * stays invisible.
     */
    private void loadPromotionIcon() {
        String icon = mPromotionLink.getIcon();
        if (icon != null) {
            advertisementIcon.setVisibility(View.VISIBLE);
            int size = Math.round(DensityUtils.dpToPxScaled(25));
            // The icon is a 25dp scaled square, cached under the MD5 of its URL and treated as
            // animated when the URL ends in ".gif".
            advertisementIcon.setEmoji(Md5Util.md5(icon), icon, size, size,
                    icon.endsWith(".gif"), "_indicator_icon_package_");
        }
    }

    /**
     * The tip string is a JSON array: element 0 is the button text and 1 the message text. With
     * fewer than two elements or malformed JSON the tip view keeps its current visibility. The
     * click listener reads further indices of the same array for videos.
     */
    private void showTip() {
        String tips = mPromotionLink.getTip();
        try {
            JSONArray array = new JSONArray(tips);
            if (array.length() >= 2) {
                String buttonTip = array.getString(0);
                String messageTipString = array.getString(1);
                messageTip.setButtonTip(buttonTip);
                messageTip.setMessageTip(messageTipString);
                messageTip.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept as aliases that forward to the newer setters.
     */
    @Deprecated
    public void setBigEmojiShowSize(int size) {
        setStickerSize(size);
    }

    public void setStickerSize(int size) {
        bqmmMessageTextContentView.setBigEmojiSize(size);
    }

    @Deprecated
    public void setSmallEmojiShowSize(int size) {
        setEmojiSize(size);
    }


    public void setEmojiSize(int size) {
        bqmmMessageTextContentView.setEmojiSize(size);
    }

    /**
     * Wraps the code in a one-element message typed FACETYPE so it takes the promotion and event
     * path in showMessage.
     */
    public void showSticker(String code) {
        DTStoreMessage message = new DTStoreMessage(1);
        message.add(new DTStoreMessageElement(DTStoreMessageElement.Type.STICKER, code));
        showMessage(message, FACETYPE);
    }

    public void showText(String text) {
        DTStoreMessage msg = new DTStoreMessage(1);
        msg.add(new DTStoreMessageElement(DTStoreMessageElement.Type.TEXT, text));
        showMessage(msg, EMOJITYPE);
    }

    /**
     * @param m           the message to show
     * @param messageType set be FACETYPE or EMOJITYPE
     */
    public void showMessage(DTStoreMessage m, String messageType) {
        // A null message is ignored and the previous content stays shown.
        if (m != null) {
            bqmmMessageTextContentView.setPayload(m.toString(), messageType, m.toJSONArray());
            // The old promotion is cleared after the new payload is set, with the tip collapsed to
            // GONE.
            hideAdvertisementIcon(false);
            // Cleared before any refill so that, for non-sticker messages, pending sticker
            // callbacks fail their code check.
            mStickerCode = null;
            // messageType must not be null, since equals is called on it.
            if (messageType.equals(FACETYPE)) {
                if (m.size() > 0) {
                    final DTStoreMessageElement element = m.get(0);
                    // The element value carries a session id together with the sticker code; the
                    // code becomes mStickerCode and the event's emoji code.
                    SessionPayload payload = SessionPayload.parse(element.value);
                    mStickerCode = payload.payload;
                    showPromotionIconForSticker(mStickerCode);
                    // Counts one viewEmoji event per sticker message shown, tagged with its
                    // session id.
                    BQMMEventParam param = new BQMMEventParam();
                    param.setSessionId(payload.sessionId);
                    param.setEmojiCode(payload.payload);
                    param.setCount(1);
                    EventManager.countEventWithParam(EventManager.EventType.viewEmoji.toString(), param);
                }
            }
        }
    }

    /**
     * After invoking this method, the next click listener is only invoked once the message text content view contains at least one emoji span.
     */
    public void setDisableNextListenerUntilSuccess() {
        // Read on every click by the internal listener; nothing here clears it again.
        messageTextClickedListener.mDisableNextListenerUntilSuccess = true;
    }

    /**
     * Controls the size of unicode emoji.
     *
     * @param scale size ratio of unicode emoji spans
     */
    public void setUnicodeEmojiSpanSizeRatio(float scale) {
        bqmmMessageTextContentView.setScale(scale);
    }

    public String getStickerCode() {
        return mStickerCode;
    }

    public String getGifId() {
        return mGifID;
    }

    /**
     * The listener is invoked after this view's own click handling.
     *
     * @param listener
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Does not replace the internal handler; the given listener runs after it, subject to the
        // disable flag.
        messageTextClickedListener.setNextListener(listener);
    }

    public void setScrolling(boolean scrolling) {
        // While scrolling, the content view is told to suppress loading.
        bqmmMessageTextContentView.setSuppressLoading(scrolling);
    }

    public void setText(CharSequence text) {
        bqmmMessageTextContentView.setText(text);
    }

    public void setTextTheme(int theme) {
        mTextThemeWrapper.setTheme(theme);
    }

    public void setTextColor(int color) {
        bqmmMessageTextContentView.setTextColor(color);
    }

    public void setTextSize(int unit, float size) {
        bqmmMessageTextContentView.setTextSize(unit, size);
    }

    public void setMovementMethod(MovementMethod method) {
        bqmmMessageTextContentView.setMovementMethod(method);
    }

    public void setMaxWidth(int maxPx) {
        bqmmMessageTextContentView.setMaxWidth(maxPx);
    }

    public void setMaxWidthDip(float maxDip) {
        // Converts dips to pixels with the scaled density and rounds, e.g. a 200dip width at scale
        // 2.0 gives 400px.
        setMaxWidth(Math.round(DensityUtils.dpToPxScaled(maxDip)));
    }

    /**
     * Override this method to modify the text before it is displayed.
     */
    public CharSequence modifyTextBeforeDisplay(CharSequence sequence) {
        return sequence;
    }

    /**
     * Optional. Sets the clickable span classes that conflict with emoji spans.
     */
    public void setConflictSpanClasses(Class<?>[] conflictClasses) {
        bqmmMessageTextContentView.setExcludedClasses(conflictClasses);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Static, and holds the view only through a WeakReference, so the listener keeps no strong
     * reference to the view.
     */
    private static class BQMMMessageTextClickedListener implements View.OnClickListener {

        private WeakReference<DTStoreMessageView> messageTextWeakReference;
        private View.OnClickListener mNextListener;
        private boolean mDisableNextListenerUntilSuccess;//See if next listener still is invoked or not if it has never bound any sticker.

        BQMMMessageTextClickedListener(DTStoreMessageView messageText) {
            mDisableNextListenerUntilSuccess = false;
            messageTextWeakReference = new WeakReference<>(messageText);
        }

        void setNextListener(View.OnClickListener nextListener) {
            this.mNextListener = nextListener;
        }

        @Override
        public void onClick(View v) {
            DTStoreMessageView messageText = messageTextWeakReference.get();
            if (messageText != null) {
                // The view's context must be an Activity, or this cast throws ClassCastException.
                Activity activity = (Activity) messageText.getContext();
                if (activity != null) {
                    // Branch order: a promotion with a non-empty link wins, then any current text,
                    // then the GIF fields; only one detail screen is opened per click.
                    if (messageText.mPromotionLink != null && !TextUtils.isEmpty(messageText.mPromotionLink.getLink())) {
                        Intent intent = new Intent(activity, DTStoreEmojiDetailActivity.class);
                        String linkType = messageText.mPromotionLink.getLinkType();
                        // "page" links pass a url; any other link type is handled as a video,
                        // reading title from index 2, width and height from 6 and 7 (default -1)
                        // and detail URL from 8 of the tip array. If parsing fails, only video_url
                        // and emoji_code are sent.
                        if (TextUtils.equals(linkType, "page")) {
                            intent.putExtra("url", messageText.mPromotionLink.getLink());
                        } else {//video
                            String tip = messageText.mPromotionLink.getTip();
                            try {
                                JSONArray array = new JSONArray(tip);
                                intent.putExtra("video_width", array.optInt(6, -1));
                                intent.putExtra("video_height", array.optInt(7, -1));
                                intent.putExtra("video_title", array.optString(2));
                                intent.putExtra("video_detail_url", array.optString(8));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("video_url", messageText.mPromotionLink.getLink());
                        }
                        intent.putExtra("emoji_code", messageText.emojiCode);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else if (messageText.bqmmMessageTextContentView.getCurrentText() != null) {
                        SdkManager.getInstance();
                        Context context = activity;
                        String title = messageText.bqmmMessageTextContentView.getCurrentText();
                        Intent intent = new Intent(context, DTStoreEmojiDetailActivity.class);
                        Bundle bundle = new Bundle();

                        bundle.putString("Emoji_Detail_Code", title);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    } else if (!TextUtils.isEmpty(messageText.mGifID) && !TextUtils.isEmpty(messageText.gifUrl)) {
                        Intent intent = new Intent(activity, DTStoreEmojiDetailActivity.class);
                        intent.putExtra("gif_url", messageText.gifUrl);
                        intent.putExtra("gif_id", messageText.mGifID);
                        activity.startActivity(intent);
                    }
                }

                // The caller's listener runs after whichever branch above ran. With the flag set
                // it is skipped while the content view has no emoji span; otherwise it always
                // runs.
                if (mNextListener != null) {
                    if (!(mDisableNextListenerUntilSuccess && !messageText.bqmmMessageTextContentView.getHasEmojiSpan())) {
                        mNextListener.onClick(v);
                    }
                }
            }
        }
    }
}
