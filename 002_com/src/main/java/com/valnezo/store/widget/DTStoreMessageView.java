/*
 * Shows one message, either text with emoji or a single sticker, in an EmojiPreviewView, and lays
 * promotion extras over it: a small GIF at the text's top-right, a caption badge along its bottom,
 * two caption icons spanning its bounds, and a promotion text line below it. showMessage sets the
 * text and resets the extras through updateVisibility. For face-type messages it also stores the
 * sticker code and starts loadPromotion. The lookup callback drops replies for codes that are no
 * longer current, then hands the stored promotion to refreshPromotionViews, which applies it on
 * the main thread handler. Clicks first open the promotion's action URL or pass the current code
 * to the emoji cache, and then call the listener the caller set.
 */
package com.valnezo.store.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.app.json.model.CachedAdvert;
import com.valnezo.app.json.model.Caption;
import com.valnezo.a.promotion.ResultCallback;
import com.valnezo.task.MainThread;
import com.valnezo.sdk.ValnezoCore;
import com.valnezo.sdk.helper.DrawableBinder;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.image.GifImageDrawable;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.widget.DrawableSizedView;
import com.valnezo.sdk.widget.GifView;
import com.valnezo.store.session.SessionToken;
import com.valnezo.store.visible.messaging.DTStoreMessage;
import com.valnezo.store.visible.messaging.DTStoreMessageElement;
import com.valnezo.store.visible.messaging.DTStoreSticker;
import com.ixdetec.baseframe.util.DensityUtil;
import com.ixdetec.bqmmsdk.packages.EmojiCache;
import com.ixdetec.bqmmsdk.resourceutil.IdGenerator;
import com.ixdetec.bqmmsdk.ResourceLookup;
import com.ixdetec.bqmmsdk.widget.EmojiPreviewView;
import com.ixdetec.bqmmsdk.widget.PromotionTextView;

import java.lang.ref.WeakReference;

public class DTStoreMessageView extends RelativeLayout {

    /**
     * Type strings for showMessage: EMOJITYPE hides the promotion views with GONE, any other type
     * hides them with INVISIBLE, and only FACETYPE starts a promotion lookup.
     */
    public static final String WEBTYPE = "webtype";
    public static final String FACETYPE = "facetype";
    public static final String EMOJITYPE = "emojitype";

    private EmojiPreviewView messageText;
    private final PromotionTextView promoText;
    private final GifView promoImage;

    private DrawableSizedView leftIcon;
    private DrawableSizedView rightIcon;

    private TextView badgeView;

    /**
     * Last promotion accepted for the current sticker, written by the lookup callback and read by
     * refreshPromotionViews and the click listener; null means no promotion applies.
     */
    private CachedAdvert promotion;

    private ContextThemeWrapper themedContext;

    /**
     * Value returned by Navigator.trackOpen when a promotion is accepted, passed on to
     * Navigator.openAction when the view is clicked.
     */
    private String imageTail;

    private BQMMMessageTextClickedListener clickListener;
    /**
     * Payload of the sticker shown now, or null; lookup callbacks compare against it to discard
     * late replies.
     */
    private String stickerCode;

    public DTStoreMessageView(Context context) {
        this(context, null);
    }

    public DTStoreMessageView(Context context, int defaultStyle) {
        this(context, null, 0, defaultStyle);
    }

    public DTStoreMessageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public DTStoreMessageView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    private DTStoreMessageView(Context context, AttributeSet attrs, int defStyle,
                               int defaultStyle) {
        super(context, attrs, defStyle);

        // Deal with default style.
        if (defaultStyle == 0) {
            try {
                defaultStyle = ResourceLookup.getResourceId(context, "style",
                        "DTStoreMessageView");
            } catch (ClassNotFoundException e) {
                defaultStyle = 0;
            }
        }
        // Only messageText is built with the themed context; the icons, badge and promotion text
        // use the plain context.
        themedContext = new ContextThemeWrapper(context, defaultStyle);

        messageText = new EmojiPreviewView(themedContext);
        messageText.setId(IdGenerator.generateId());
        messageText.setId(IdGenerator.generateId());
        // The children below anchor to the text through RelativeLayout rules that use this id, so
        // the id has to be set before those rules are built.
        final int messageTextId = messageText.getId();
        // Every text set on messageText passes through modifyTextBeforeDisplay, so a subclass can
        // rewrite it before display.
        messageText.setTextModifier(new EmojiPreviewView.TextModifier() {
            @Override
            public CharSequence onSetText(CharSequence message) {
                return modifyTextBeforeDisplay(message);
            }
        });
        this.addView(messageText);


        leftIcon = new DrawableSizedView(context);
        RelativeLayout.LayoutParams leftIconParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        // Aligning all four edges to the text makes the icon cover the same box as the message.
        leftIconParam.addRule(RelativeLayout.ALIGN_LEFT, messageTextId);
        leftIconParam.addRule(RelativeLayout.ALIGN_TOP, messageTextId);
        leftIconParam.addRule(RelativeLayout.ALIGN_RIGHT, messageTextId);
        leftIconParam.addRule(RelativeLayout.ALIGN_BOTTOM, messageTextId);
        leftIcon.setLayoutParams(leftIconParam);
        leftIcon.setVisibility(View.GONE);
        this.addView(leftIcon);


        rightIcon = new DrawableSizedView(context);
        RelativeLayout.LayoutParams rightIconParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        rightIconParam.addRule(RelativeLayout.ALIGN_LEFT, messageTextId);
        rightIconParam.addRule(RelativeLayout.ALIGN_TOP, messageTextId);
        rightIconParam.addRule(RelativeLayout.ALIGN_RIGHT, messageTextId);
        rightIconParam.addRule(RelativeLayout.ALIGN_BOTTOM, messageTextId);
        rightIcon.setLayoutParams(rightIconParam);
        rightIcon.setVisibility(View.GONE);
        this.addView(rightIcon);

        // about promotion //

        promoImage = new GifView(this.getContext());
        RelativeLayout.LayoutParams lpSmall = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the promotion GIF to the top-right corner of the text.
        lpSmall.addRule(RelativeLayout.ALIGN_RIGHT, messageText.getId());
        lpSmall.addRule(RelativeLayout.ALIGN_TOP, messageText.getId());
        promoImage.setVisibility(View.GONE);
        this.addView(promoImage, lpSmall);


        FrameLayout badgeLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams badgeParam = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        // The badge frame spans the text's width and sits 4dp above its bottom edge; inside it the
        // badge is centered horizontally.
        badgeParam.addRule(RelativeLayout.ALIGN_BOTTOM, messageTextId);
        badgeParam.addRule(RelativeLayout.ALIGN_LEFT, messageTextId);
        badgeParam.addRule(RelativeLayout.ALIGN_RIGHT, messageTextId);

        // 4dp converted to pixels, used as the badge frame's bottom margin and as the badge's
        // padding on every side.
        int extra = DisplayUtils.dipToPx(context, 4.0F);
        badgeParam.bottomMargin = extra;
        badgeLayout.setLayoutParams(badgeParam);

        badgeView = new TextView(context);
        FrameLayout.LayoutParams badgeViewParam = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT
        );
        badgeViewParam.gravity = Gravity.CENTER_HORIZONTAL;
        badgeView.setLayoutParams(badgeViewParam);
        badgeView.setPadding(extra, extra, extra, extra);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        badgeView.setVisibility(View.GONE);

        badgeLayout.addView(badgeView);
        this.addView(badgeLayout);

        promoText = new PromotionTextView(context);
        RelativeLayout.LayoutParams promoLayout = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        );
        // The promotion line sits 6dp below the text and is left-aligned to this layout.
        promoLayout.addRule(RelativeLayout.BELOW, messageText.getId());
        promoLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        promoLayout.topMargin = DensityUtil.dipToPx(6.0F);

        promoText.setLayoutParams(promoLayout);
        promoText.setVisibility(View.GONE);
        this.addView(promoText);

        clickListener = new BQMMMessageTextClickedListener(this);
        // super is needed because this class overrides setOnClickListener to store a delegate;
        // calling the override would only set the delegate and never attach the listener.
        super.setOnClickListener(clickListener);
    }


    /**
     * Holds the view through a WeakReference, so the listener alone does not keep the view
     * reachable; if the view has been collected the click is ignored.
     */
    private static class BQMMMessageTextClickedListener implements OnClickListener {

        private WeakReference<DTStoreMessageView> viewRef;

        // Listener set by users.
        private OnClickListener delegate;
        /**
         * Once set, the delegate is called only while messageText.isEnabledClick() returns true.
         */
        private boolean disableNextUntilSuccess = false;

        BQMMMessageTextClickedListener(DTStoreMessageView messageView) {
            this.viewRef = new WeakReference<DTStoreMessageView>(messageView);
        }

        void setDelegate(OnClickListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onClick(View view) {
            DTStoreMessageView messageView = viewRef.get();
            if (messageView == null) {
                return;
            }

            Activity activity = (Activity) messageView.getContext();
            if (activity != null) {
                CachedAdvert promotion = messageView.promotion;
                // A promotion with an action URL takes precedence; only without one is the sticker
                // code currently shown handed to the emoji cache.
                if (promotion != null
                        && promotion.promotionInfo != null
                        && promotion.promotionInfo.actionUrl != null) {
                    Navigator.openAction(activity, promotion.promotionInfo.actionUrl,
                            promotion.promotionInfo.title, "imagetail_adclick",
                            null, messageView.imageTail);
                } else if (messageView.messageText.getCurrentCode() != null) {
                    EmojiCache.getInstance().handleClick(activity, messageView.messageText.getCurrentCode());
                }
            }

            // The delegate runs after the built-in handling, whichever branch ran above.
            if (delegate != null) {
                if (!disableNextUntilSuccess
                        || messageView.messageText.isEnabledClick()) {
                    delegate.onClick(view);
                }
            }
        }
    }

    /**
     * Clears the stored promotion and hides every overlay. EMOJITYPE uses GONE so the promotion
     * views take no space; other types use INVISIBLE so the space stays reserved while a lookup
     * runs.
     */
    private void updateVisibility(String textType) {

        promotion = null;
        this.promoImage.setVisibility(
                TextUtils.equals(textType, EMOJITYPE) ? View.GONE : View.INVISIBLE);
        this.promoText.setVisibility(
                TextUtils.equals(textType, EMOJITYPE) ? View.GONE : View.INVISIBLE);

        leftIcon.setVisibility(View.GONE);
        rightIcon.setVisibility(View.GONE);
        badgeView.setVisibility(View.GONE);

    }

    /**
     * A null code starts nothing. The reply may arrive after another showMessage call: if sticker
     * A is shown, then B, A's reply is compared with B's code and dropped.
     */
    private void loadPromotion(final String code) {

        if (code != null) {
            promoText.setVisibility(View.INVISIBLE);
            ValnezoCore.queryPromotionCodes(code, new ResultCallback() {
                @Override
                public void success(CachedAdvert cachedAdvert) {
                    if (!TextUtils.equals(code, stickerCode)) {
                        return;
                    }
                    promotion = cachedAdvert;
                    refreshPromotionViews();

                    // Type 1 with promotion info tracks the title under "imagetail_1", and type 3
                    // with a code tracks the code under "imagetail_3". Any other result clears the
                    // promotion and hides the overlays again, and the posted refresh reads the
                    // field only when it runs.
                    if (promotion.imageType == 1 && promotion.promotionInfo != null) {
                        imageTail = Navigator.trackOpen(promotion.promotionInfo.title,
                                "imagetail_1", null, null);
                    } else if (promotion.imageType == 3 && promotion.code != null) {
                        imageTail = Navigator.trackOpen(promotion.code,
                                "imagetail_3", null, null);
                    } else {
                        updateVisibility(FACETYPE);
                    }
                }

                @Override
                public void fail(int err, String reason) {
                    if (!TextUtils.equals(code, stickerCode)) {
                        return;
                    }
                    // On failure the promotion is cleared; the refresh then changes nothing, so
                    // the overlays keep the state updateVisibility gave them.
                    promotion = null;
                    refreshPromotionViews();

                }
            });
        }
    }

    /**
     * Posts to MainThread.handler and reads the promotion field when the runnable runs, not when
     * it is posted. Only a type-1 promotion with promotion info changes any view.
     */
    private void refreshPromotionViews() {
        MainThread.handler.post(new Runnable() {
            @Override
            public void run() {
                final CachedAdvert promotion = DTStoreMessageView.this.promotion;
                if (promotion != null && promotion.imageType == 1 && promotion.promotionInfo != null) {
                    final String promotionUrl = promotion.promotionInfo.imageUrl;
                    if (promotionUrl != null) {
                        promoImage.setVisibility(View.VISIBLE);
                        // The promotion image is loaded as a 25dp square.
                        int size = DensityUtil.dipToPx(25.0F);
                        promoImage.load(promotionUrl,
                                size, size, null);
                    }
                    String[] texts = promotion.promotionInfo.texts;
                    // Missing entries become empty strings: texts of length 1 gives an empty right
                    // text.
                    String lText = texts.length > 0 ? texts[0] : "";
                    String rText = texts.length > 1 ? texts[1] : "";
                    promoText.setLeftText(lText, promotion.promotionInfo.offsets[0]);
                    promoText.setRightText(rText, promotion.promotionInfo.offsets[1]);

                    // The promotion line is shown only when at least one side has text; otherwise
                    // it keeps the visibility updateVisibility set.
                    if (!TextUtils.isEmpty(lText) || !TextUtils.isEmpty(rText)) {
                        promoText.setVisibility(View.VISIBLE);
                    }

                    if (promotion.promotionInfo.caption != null) {
                        Caption caption = promotion.promotionInfo.caption;

                        // The badge is hidden only when both the text and the background color are
                        // null; without a color it gets a null drawable through DrawableBinder
                        // instead.
                        if (caption.text == null && caption.textBgColor == null) {
                            badgeView.setVisibility(View.GONE);
                        } else {

                            badgeView.setVisibility(View.VISIBLE);
                            if (caption.text != null)
                                badgeView.setText(caption.text);
                            if (caption.textBgColor != null) {
                                badgeView.setBackgroundColor(caption.textBgColor);
                            } else {
                                DrawableBinder.bind(badgeView, null);
                            }
                            if (caption.textColor != null)
                                badgeView.setTextColor(caption.textColor);

                        }

                        // pics[0] feeds the left icon and pics[1] the right one, each drawn as a
                        // GifImageDrawable; a null entry hides that icon.
                        if (caption.pics[0] != null) {
                            leftIcon.setVisibility(View.VISIBLE);
                            DrawableBinder.bind(leftIcon, new GifImageDrawable(
                                    caption.pics[0], null, getResources(), false, null
                            ));
                        } else {
                            leftIcon.setVisibility(GONE);
                        }
                        if (caption.pics[1] != null) {
                            rightIcon.setVisibility(View.VISIBLE);
                            DrawableBinder.bind(rightIcon, new GifImageDrawable(
                                    caption.pics[1], null, getResources(), false, null
                            ));
                        } else {
                            rightIcon.setVisibility(GONE);
                        }

                    } else {
                        // Without a caption the badge and both icons are hidden.
                        badgeView.setVisibility(View.GONE);
                        leftIcon.setVisibility(View.GONE);
                        rightIcon.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Deprecated
    public void setBigEmojiShowSize(int size) {
        this.setStickerSize(size);
    }

    public void setStickerSize(int size) {
        messageText.setStickerSize(size);
    }

    @Deprecated
    public void setSmallEmojiShowSize(int size) {
        this.setEmojiSize(size);
    }

    public void setEmojiSize(int size) {
        messageText.setEmojiSize(size);
    }

    public void showSticker(String code) {
        // Wraps the code in a one-element sticker message shown as FACETYPE, so a promotion lookup
        // follows.
        DTStoreMessage message = new DTStoreMessage(1);
        message.add(new DTStoreMessageElement(DTStoreMessageElement.Type.STICKER, code));

        showMessage(message, FACETYPE);
    }

    public void showSticker(DTStoreSticker sticker) {
        showSticker(sticker.code);
    }

    public void showText(String text) {
        // Wraps the text in a one-element text message shown as EMOJITYPE, so no promotion lookup
        // runs.
        DTStoreMessage message = new DTStoreMessage(1);
        message.add(new DTStoreMessageElement(DTStoreMessageElement.Type.TEXT, text));

        showMessage(message, EMOJITYPE);
    }

    public void showMessage(DTStoreMessage message, String type) {
        // A null message leaves the view unchanged; type must be non-null because it is compared
        // with equals.
        if (message != null) {

            messageText.setMessage(message.toString(), type, message.toJSONArray());
            updateVisibility(type);

            // Reset before any new lookup, so a pending reply for the previous sticker no longer
            // matches and is dropped.
            stickerCode = null;

            if (type.equals(FACETYPE) && message.size() > 0) {
                // Only the first element is read; its value is parsed by SessionToken and the
                // payload becomes the code both the lookup and the stale-reply check use.
                stickerCode = SessionToken.parse(message.get(0).value).payload;
                loadPromotion(stickerCode);
            }
        }
    }

    public void setDisableNextListenerUntilSuccess() {
        // There is no method that clears this flag again.
        clickListener.disableNextUntilSuccess = true;
    }

    /**
     * Set the scale ratio of Unicode emoji spans.
     */
    public void setUnicodeEmojiSpanSizeRatio(float sizeRatio) {
        messageText.setSpanSizeRatio(sizeRatio);
    }

    /**
     * Null after showText, after a non-face type, or for an empty message.
     */
    public String getStickerCode() {
        return stickerCode;
    }

    /**
     * Stores the listener as the delegate of the internal click listener, which stays attached.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener.setDelegate(l);
    }

    public void setScrolling(boolean scrolling) {
        messageText.setScrolling(scrolling);
    }

    public void setText(CharSequence text) {
        messageText.setText(text);
    }

    public void setTextColor(int color) {
        messageText.setTextColor(color);
    }

    public void setTextSize(int unit, float size) {
        messageText.setTextSize(unit, size);
    }

    public void setMovementMethod(MovementMethod movement) {
        messageText.setMovementMethod(movement);
    }

    public void setMaxWidth(int maxWidth) {
        messageText.setMaxWidth(maxWidth);
    }

    public void setMaxWidthDip(float maxWidthDip) {
        // Converts dp to pixels with DensityUtil and forwards to setMaxWidth.
        setMaxWidth(DensityUtil.dipToPx(maxWidthDip));
    }

    /**
     * Returns the text unchanged; a subclass may override it to rewrite each text before
     * messageText displays it.
     */
    public CharSequence modifyTextBeforeDisplay(CharSequence message) {
        return message;
    }

    /**
     * Passed straight to messageText.
     */
    public void setConflictSpanClasses(Class[] conflictSpanClasses) {
        this.messageText.setConflictSpanClasses(conflictSpanClasses);
    }
}
