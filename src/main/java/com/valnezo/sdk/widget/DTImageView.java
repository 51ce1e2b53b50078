/*
 * Shows one GIF in a RelativeLayout: the main image, two badges and a pendant icon stacked over
 * it, a label near its bottom edge, and a two-part caption below it. load starts the main image
 * through GifImageDrawable, and getState reads that drawable's progress. Ad or promotion data
 * arrives later and is matched to the current load by an id from nextRequestId, so applyIfCurrent
 * and setMediaForRequest drop results of superseded requests. A click opens the ad action or the
 * ImageDetail screen when the image is ready, and retries the image and pendant when it failed;
 * attach and detach resume and pause the animations.
 */
package com.valnezo.sdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnezo.app.json.model.Caption;
import com.valnezo.app.json.model.CachedAdvert;
import com.valnezo.sdk.activity.ImageDetail;
import com.valnezo.sdk.helper.DrawableBinder;
import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.image.GifImageDrawable;
import com.valnezo.sdk.image.IdGenerator;
import com.valnezo.sdk.navigation.Navigator;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.visible.state.StatefulMedia;
import com.valnezo.sdk.widget.search.gif.GifGridView;
import com.ixdetec.baseframe.bean.Promotion;
import com.valnezo.sdk.visible.config.DefaultKeyboardConfig;
import com.valnezo.sdk.visible.config.LabelStyle;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 显示一张图片的View
 */
public class DTImageView extends RelativeLayout implements StatefulMedia {

    // 图视中的图片ID
    private final static int imageId = IdGenerator.generateId();

    // 图视中的挂角ID
    private static final int overlayId = IdGenerator.generateId();

    // 图视中的描述文字ID
    private static final int captionId = IdGenerator.generateId();

    /**
     * Its background is the GifImageDrawable from load, and its layout size is set from load's
     * width and height.
     */
    private DrawableSizedView mainImageView;
    /**
     * Caption row under the image, styled once from the shared configProvider when this view is
     * built.
     */
    private KeywordLabelView captionView;
    /**
     * Both badge views are stacked over the main image; applyResult shows each only when the ad's
     * picInfo supplies pics[0] or pics[1].
     */
    private DrawableSizedView badgeStartView;
    private DrawableSizedView badgeEndView;
    /**
     * Pendant at the image's top-right corner, fed by the ad icon or the promotion icon through
     * overlayDrawable.
     */
    private View overlayView;
    // 用户定义的组件样式
    private static LabelStyle configProvider = new DefaultKeyboardConfig();
    /**
     * Label centered near the image's bottom edge, filled from the ad's picInfo text and colors.
     */
    private TextView labelText;

    /**
     * Starts at Integer.MIN_VALUE, so the first id from nextRequestId is MIN_VALUE + 1; only the
     * latest id is accepted by applyIfCurrent and setMediaForRequest.
     */
    private AtomicInteger requestCounter = new AtomicInteger(Integer.MIN_VALUE);
    // DTImageView 最终的宽度
    private int imageWidth = 240;
    // DTImageView 最终的高度
    private int imageHeight = 240;
    /**
     * Null until the first load; getState reports this drawable's progress.
     */
    private GifImageDrawable imageDrawable;
    /**
     * Passed as they stand to GifImageDrawable.create, together with placeholder, rounded and
     * errorDrawable, on each load and on each retry.
     */
    private boolean animated = false;
    private Drawable placeholder;
    private boolean rounded = false;
    private Drawable errorDrawable;
    private GifImageDrawable overlayDrawable;// null表示无
    private String gifUrl;// null表示无
    private CachedAdvert mediaResult;// 当前DTImageView实例对应的资源信息
    /**
     * Set by setMediaForRequest and cleared by nextRequestId; it decides which extras the detail
     * intent carries.
     */
    private Promotion promotion;
    /**
     * Set by applyResult from Navigator.trackOpen and passed to openAction on click; nothing here
     * resets it, so a result without an open action or code keeps the earlier value.
     */
    private String clickTrackingUrl;
    /**
     * gifId is set by load, while sessionId is set even on load's same-URL shortcut; both go to
     * ImageDetail on click.
     */
    private String gifId;
    private String sessionId;

    public DTImageView(Context context) {
        this(context, null);
    }

    /**
     * Builds the children in drawing order: main image first, then badges, pendant and label over
     * it, then the caption below. The static ids let the align rules refer to the main image.
     */
    public DTImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 主图组件
        mainImageView = new DrawableSizedView(context);
        mainImageView.setId(imageId);
        // The initial 240-pixel size holds only until load sets the real width and height.
        LayoutParams mainLp = new LayoutParams(imageWidth, imageHeight);
        mainImageView.setLayoutParams(mainLp);
        addView(mainImageView);

        // 角标（起始）
        badgeStartView = new DrawableSizedView(context);
        // Aligning all four edges to the main image makes this badge span exactly the image's
        // bounds, whatever the 240 size says.
        LayoutParams badgeStartLayoutParams = new LayoutParams(imageWidth, imageHeight);
        badgeStartLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageId);
        badgeStartLayoutParams.addRule(RelativeLayout.ALIGN_TOP, imageId);
        badgeStartLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, imageId);
        badgeStartLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageId);
        badgeStartView.setLayoutParams(badgeStartLayoutParams);
        addView(badgeStartView);

        // 角标（终止）
        badgeEndView = new DrawableSizedView(context);
        // Same bounds as the start badge; because it is added later, it draws above it.
        LayoutParams badgeEndLayoutParams = new LayoutParams(imageWidth, imageHeight);
        badgeEndLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, imageId);
        badgeEndLayoutParams.addRule(RelativeLayout.ALIGN_TOP, imageId);
        badgeEndLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, imageId);
        badgeEndLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageId);
        badgeEndView.setLayoutParams(badgeEndLayoutParams);
        addView(badgeEndView);

        //引导图标组件
        overlayView = new View(context);
        overlayView.setId(overlayId);
        // 25dp converted to pixels for the current screen density.
        int size = DisplayUtils.dpToPx(context, 25);
        LayoutParams overlayLayoutParams = new LayoutParams(size, size);
        overlayLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, imageId);
        overlayLayoutParams.addRule(RelativeLayout.ALIGN_TOP, imageId);
        overlayView.setLayoutParams(overlayLayoutParams);
        addView(overlayView);

        //资源标签容器，用于定位底部居中标签
        FrameLayout flParent = new FrameLayout(context);
        // Spanning the image's width lets the centered label sit in the middle of the image rather
        // than of this whole view.
        LayoutParams labelParentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelParentParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageId);// 与主图底部对齐
        labelParentParams.addRule(RelativeLayout.ALIGN_LEFT, imageId);
        labelParentParams.addRule(RelativeLayout.ALIGN_RIGHT, imageId);
        // The same 4dp serves as the container's bottom margin and as the label's padding on every
        // side.
        final int marSize = DisplayUtils.dpToPx(context, 4);
        labelParentParams.bottomMargin = marSize;
        flParent.setLayoutParams(labelParentParams);

        //资源标签
        labelText = new TextView(context);
        FrameLayout.LayoutParams labelLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        labelLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        labelText.setLayoutParams(labelLayoutParams);
        labelText.setPadding(marSize, marSize, marSize, marSize);
        labelText.setGravity(Gravity.CENTER);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        flParent.addView(labelText);
        addView(flParent);

        //描述文字组件
        captionView = new KeywordLabelView(context);
        captionView.setId(captionId);
        // Placed under the main image, so the view's height includes the caption row.
        LayoutParams captionLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        captionLayoutParams.addRule(RelativeLayout.BELOW, imageId);
        captionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        captionLayoutParams.topMargin = DisplayUtils.dpToPx(context, 6);
        captionView.setLayoutParams(captionLayoutParams);
        // INVISIBLE rather than GONE keeps the caption's space reserved, so the view does not
        // change height when a caption arrives.
        captionView.setVisibility(INVISIBLE);
        addView(captionView);

        // The static provider is read only here, so setConfigProvider affects only views built
        // after the call.
        captionView.applyStyle(configProvider);

        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while the state is LOADING.
                LoadState state = getState();
                if (state == LoadState.READY) {
                    //挂件点击
                    if (mediaResult != null && mediaResult.imageType == 1 && mediaResult.promotionInfo != null && mediaResult.promotionInfo.open != null) {
                        // Only a type 1 ad with an open action takes this path; getContext() must
                        // be an Activity here, or the cast throws ClassCastException.
                        Navigator.openAction((Activity) getContext(), mediaResult.promotionInfo.open, mediaResult.promotionInfo.guid, "imagetail_adclick", null, clickTrackingUrl);
                    } else {
                        // Every other ready click opens ImageDetail with the session and gif ids,
                        // plus the extras chosen below.
                        Intent intent = new Intent(context, ImageDetail.class);
                        intent.putExtra("session_id", sessionId);
                        intent.putExtra("gif_id", gifId);
                        // A first-generation promotion opens its page (type 1) or video (type 2).
                        if (promotion != null && promotion.getType() == 1) {
                            intent.putExtra("url", promotion.getUrl());
                        } else if (promotion != null && promotion.getType() == 2) {
                            intent.putExtra("video_url", promotion.getUrl());
                            intent.putExtra("video_width", promotion.getVideoWidth());
                            intent.putExtra("video_height", promotion.getVideoHeight());
                            intent.putExtra("video_title", promotion.getVideoTitle());
                            intent.putExtra("video_detail_url", promotion.getVideoDetailUrl());
                        } else {
                            // Without a promotion of type 1 or 2, the detail screen gets the GIF's
                            // URL and its intrinsic size.
                            intent.putExtra("gif_url", gifUrl);
                            intent.putExtra("gif_width", imageDrawable == null ? 0 : imageDrawable.getIntrinsicWidth());
                            intent.putExtra("gif_height", imageDrawable == null ? 0 : imageDrawable.getIntrinsicHeight());
                        }
                        context.startActivity(intent);
                    }
                } else if (state == LoadState.FAILED) {
                    //重新下载
                    if (imageDrawable != null) {
                        // Pausing the failed drawable before replacing it keeps it from animating
                        // unseen.
                        imageDrawable.setPlaying(false);
                    }
                    // The retry passes a null listener, so only the earlier drawable holds the
                    // caller's outcome listener.
                    imageDrawable = GifImageDrawable.create(gifUrl, getResources(), animated, placeholder, rounded, errorDrawable, null);
                    mainImageView.setBackgroundDrawable(imageDrawable);
                    //挂件重新加载
                    if (mediaResult != null && mediaResult.imageType == 1 && mediaResult.promotionInfo != null && mediaResult.promotionInfo.icon != null) {
                        // Paused before being replaced, so the old pendant stops animating.
                        if (overlayDrawable != null) {
                            overlayDrawable.setPlaying(false);
                        }
                        overlayDrawable = new GifImageDrawable(mediaResult.promotionInfo.icon, null, getResources(), false, null);
                        DrawableBinder.bind(overlayView, overlayDrawable);
                    } else if (promotion == null) {
                        // Reached only without an ad icon; the pendant is cleared unless a
                        // promotion supplied one.
                        DrawableBinder.bind(overlayView, null);
                    }
                    //刷新
                    invalidate();
                }
            }
        });

    }

    /**
     * The provider is shared by all instances and applied once in each constructor, so only
     * instances built afterwards pick it up.
     */
    public static void setConfigProvider(LabelStyle provider) {
        configProvider = provider;
    }

    /**
     * Starts a new request: clears the applied ad and the promotion, then advances the counter so
     * that results tagged with older ids are ignored. Example: ids 7 and then 8 are issued; a late
     * applyIfCurrent(7, r) does nothing.
     */
    public int nextRequestId() {
        applyResult(null);
        promotion = null;
        return requestCounter.incrementAndGet();
    }

    /**
     * imageSpec is ignored, and the load runs with no outcome listener.
     */
    public void setGif(String session, String url, String id, int width, int height, GifGridView.ImageSpec imageSpec) {
        load(session, url, id, width, height, null);
    }

    /**
     * Shows a first-generation promotion of the GIF of requestId, if that request is still the
     * current one: its icon as the pendant and its two texts as the caption.
     */
    public void setMediaForRequest(int requestId, Promotion promotion) {
        if (requestCounter.get() != requestId || promotion == null) {
            return;
        }
        this.promotion = promotion;
        // The old pendant is paused before the promotion's icon, or nothing, replaces it.
        if (overlayDrawable != null) {
            overlayDrawable.setPlaying(false);
        }
        if (promotion.getIcon() != null) {
            overlayDrawable = new GifImageDrawable(promotion.getIcon(), null, getResources(), false, null);
            DrawableBinder.bind(overlayView, overlayDrawable);
        } else {
            DrawableBinder.bind(overlayView, null);
        }
        String firstText = promotion.getFirstText();
        String secondText = promotion.getSecondText();
        // The caption stays hidden only when both texts are null or empty; null colors fall back
        // to the style's defaults.
        captionView.setVisibility(TextUtils.isEmpty(firstText) && TextUtils.isEmpty(secondText) ? INVISIBLE : VISIBLE);
        captionView.setFirstLine(firstText, null);
        captionView.setSecondLine(secondText, null);
    }

    /**
     * 加载并显示指定地址的图片。
     */
    public void load(String sessionId, String url, String gifId, int width, int height, DTOutcomeListener outcomeListener) {
        this.sessionId = sessionId;
        // For the same URL that is already ready, this reports success without reloading. Only
        // sessionId is updated, and width, height and gifId keep their old values.
        if (TextUtils.equals(url, gifUrl) && getState() == LoadState.READY) {
            if (outcomeListener != null) {
                outcomeListener.onSuccess();
            }
            return;
        }
        // Pausing the previous drawable keeps it from animating after it is replaced.
        if (imageDrawable != null) {
            imageDrawable.setPlaying(false);
        }
        gifUrl = url;
        this.gifId = gifId;

        imageWidth = width;
        imageHeight = height;

        // The listener goes to the new drawable, which reports the outcome of this load.
        imageDrawable = GifImageDrawable.create(url, getResources(), animated, placeholder, rounded, errorDrawable, outcomeListener);
        mainImageView.setBackgroundDrawable(imageDrawable);
        // The existing layout params are changed in place, and requestLayout makes the new size
        // take effect in the next layout pass.
        mainImageView.getLayoutParams().width = width;
        mainImageView.getLayoutParams().height = height;
        mainImageView.requestLayout();
        invalidate();
    }

    /**
     * 如果当前requestId为最新请求的，那么使用CachedAdvert作为其资源。
     */
    public void applyIfCurrent(int requestId, CachedAdvert result) {
        if (requestCounter.get() == requestId) {
            applyResult(result);
        }
    }

    /**
     * A null result clears caption, pendant, label and both badges. Only type 1 with promotionInfo
     * updates the views, while type 3 only records a tracking URL; other types leave the views as
     * they are, which after nextRequestId means cleared.
     */
    private void applyResult(CachedAdvert result) {
        // Paused in every case, including a null result.
        if (overlayDrawable != null) {
            overlayDrawable.setPlaying(false);
        }
        mediaResult = result;
        //刷新UI
        if (result != null) {
            if (result.imageType == 1 && result.promotionInfo != null) {
                if (result.promotionInfo.icon != null) {
                    overlayDrawable = new GifImageDrawable(result.promotionInfo.icon, null, getResources(), false, null);
                    DrawableBinder.bind(overlayView, overlayDrawable);
                } else {
                    DrawableBinder.bind(overlayView, null);
                }
                // textList and textColors must each hold at least two entries; setFirstLine and
                // setSecondLine fall back to the style colors when given null.
                String leftText = result.promotionInfo.textList[0];
                String rightText = result.promotionInfo.textList[1];
                captionView.setVisibility(TextUtils.isEmpty(leftText) && TextUtils.isEmpty(rightText) ? INVISIBLE : VISIBLE);
                captionView.setFirstLine(leftText, result.promotionInfo.textColors[0]);
                captionView.setSecondLine(rightText, result.promotionInfo.textColors[1]);
                if (result.promotionInfo.picInfo != null) {
                    Caption caption = result.promotionInfo.picInfo;
                    // The label is hidden only when both text and background color are null; a
                    // null text leaves the label's earlier text in place.
                    if (caption.text == null && caption.textBgColor == null) {
                        labelText.setVisibility(GONE);
                    } else {
                        labelText.setVisibility(VISIBLE);
                        if (caption.text != null) {
                            labelText.setText(caption.text);
                        }
                        if (caption.textBgColor != null) {
                            labelText.setBackgroundColor(caption.textBgColor);
                        } else {
                            // Without a background color the background is cleared, so an earlier
                            // ad's color does not remain.
                            DrawableBinder.bind(labelText, null);
                        }
                        if (caption.textColor != null) {
                            labelText.setTextColor(caption.textColor);
                        }
                    }

                    // pics must hold two entries; each badge is shown only for a non-null picture.
                    if (caption.pics[0] != null) {
                        badgeStartView.setVisibility(VISIBLE);
                        DrawableBinder.bind(badgeStartView, new GifImageDrawable(caption.pics[0], null, getResources(), false, null));
                    } else {
                        badgeStartView.setVisibility(GONE);
                    }

                    if (caption.pics[1] != null) {
                        badgeEndView.setVisibility(VISIBLE);
                        DrawableBinder.bind(badgeEndView, new GifImageDrawable(caption.pics[1], null, getResources(), false, null));
                    } else {
                        badgeEndView.setVisibility(GONE);
                    }
                } else {
                    labelText.setVisibility(GONE);
                    badgeStartView.setVisibility(GONE);
                    badgeEndView.setVisibility(GONE);
                }
                if (result.promotionInfo.open != null) {
                    // Tracking URL for the type 1 open action, later passed on by the click
                    // handler.
                    clickTrackingUrl = Navigator.trackOpen(result.promotionInfo.guid, "imagetail_1", null, null);
                }
            } else if (result.imageType == 3 && result.code != null) {
                // Type 3 records a tracking URL from its code and changes no view.
                clickTrackingUrl = Navigator.trackOpen(result.code, "imagetail_3", null, null);
            }
        } else {
            // The caption is made INVISIBLE to keep its space; the other decorations are removed
            // from layout with GONE.
            captionView.setVisibility(INVISIBLE);
            DrawableBinder.bind(overlayView, null);
            labelText.setVisibility(GONE);
            badgeStartView.setVisibility(GONE);
            badgeEndView.setVisibility(GONE);
        }
    }

    /**
     * 重启播放动态图片
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The drawables are kept across detach, so reattaching resumes them without reloading.
        if (imageDrawable != null) {
            imageDrawable.setPlaying(true);
        }
        if (overlayDrawable != null) {
            overlayDrawable.setPlaying(true);
        }
    }

    /**
     * 停止播放动态图片
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (imageDrawable != null) {
            imageDrawable.setPlaying(false);
        }
        if (overlayDrawable != null) {
            overlayDrawable.setPlaying(false);
        }
    }

    /**
     * Failure is checked before readiness; with no drawable yet, the state is LOADING.
     */
    public LoadState getState() {
        if (imageDrawable != null) {
            if (imageDrawable.isFailed()) {
                return LoadState.FAILED;
            }
            if (imageDrawable.isReady()) {
                return LoadState.READY;
            }
        }
        return LoadState.LOADING;
    }
}
