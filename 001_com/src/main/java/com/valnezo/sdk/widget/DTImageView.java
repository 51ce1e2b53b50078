/*
 * Shows one GIF result as a RelativeLayout with three children: the GIF image, a square badge
 * pinned to the image's top-right corner, and a caption pill placed below it. setGif loads a
 * GifDrawable for a URL and sizes the image view in pixels. Media metadata (badge, caption, click
 * target) arrives separately: a caller takes a token from nextRequestId, and setMediaForRequest
 * applies a result only if that token is still the latest. A click opens the ImageDetail activity
 * when the GIF has loaded and retries the load when it has failed. Attaching to and detaching from
 * a window turns the GIF and badge drawables on and off.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valnezo.sdk.DensityUtils;
import com.valnezo.sdk.cache.Pagination;
import com.valnezo.sdk.image.GifDrawable;
import com.valnezo.sdk.image.ViewIds;
import com.valnezo.sdk.ui.state.DisplayState;
import com.valnezo.sdk.ui.theme.ColorScheme;
import com.valnezo.sdk.widget.search.gif.GifGridView;
import com.ixdetec.baseframe.model.MediaInfo;
import com.ixdetec.bqmmsdk.cache.AppUtils2;

import java.util.concurrent.atomic.AtomicInteger;

public class DTImageView extends RelativeLayout implements DisplayState {
    /**
     * These ids are generated once and shared by every instance. That works because RelativeLayout
     * rules only look up sibling ids inside one parent.
     */
    private static final int imageViewId = ViewIds.generateId();
    private static final int badgeViewId = ViewIds.generateId();
    private static final int captionViewId = ViewIds.generateId();

    /**
     * Static and read only in the constructor, so setDefaultTheme affects views created after the
     * call and leaves existing ones unchanged.
     */
    private static ColorScheme defaultTheme = new AppUtils2();

    public static void setDefaultTheme(ColorScheme colorScheme) {
        defaultTheme = colorScheme;
    }

    /**
     * Token for the latest media request; the first nextRequestId returns Integer.MIN_VALUE + 1.
     * Tokens are compared only for equality.
     */
    private AtomicInteger requestId = new AtomicInteger(Integer.MIN_VALUE);
    private String sessionId, gifUrl, gifId;
    /**
     * Pixel size the image view uses until setGif supplies a real one.
     */
    private int width = 240, height = 240;
    private DrawableSizeView imageView;
    private View badgeView;
    private CaptionLayout captionView;
    private GifDrawable gifDrawable, badgeDrawable;
    private boolean pending = false, playing = false;
    private MediaInfo media;


    public DTImageView(Context context) {
        this(context, null);
    }

    public DTImageView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new DrawableSizeView(context);
        imageView.setId(imageViewId);
        RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(width, height);
        imageView.setLayoutParams(imageViewLayoutParams);
        addView(imageView);

        badgeView = new View(context);
        badgeView.setId(badgeViewId);
        // The badge is a 25dp square.
        int badgePadding = DensityUtils.dpToPx(context, 25);
        RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams(badgePadding, badgePadding);
        badgeLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, imageViewId);
        badgeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, imageViewId);
        badgeView.setLayoutParams(badgeLayoutParams);
        addView(badgeView);

        captionView = new CaptionLayout(context);
        captionView.setId(captionViewId);
        RelativeLayout.LayoutParams captionLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        captionLayoutParams.addRule(RelativeLayout.BELOW, imageViewId);
        captionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        captionLayoutParams.topMargin = DensityUtils.dpToPx(context, 6);
        captionView.setLayoutParams(captionLayoutParams);
        // INVISIBLE keeps the caption's layout space while it is hidden. setMedia shows it only
        // when a title or subtitle is present.
        captionView.setVisibility(INVISIBLE);
        addView(captionView);
        captionView.setTheme(defaultTheme);

        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is read at click time, so the same click either opens the detail
                // screen or retries, depending on how the drawable has done. EMPTY clicks do
                // nothing.
                int state = getState();
                if (state == ItemType.LOADED) {
                    Intent intent = new Intent(context, com.valnezo.sdk.activity.ImageDetail.class);
                    intent.putExtra("session_id", sessionId);
                    intent.putExtra("gif_id", gifId);
                    if (media != null) {
                        // Media type 1 sends a plain url and type 2 sends the video extras; any
                        // other type falls back to the GIF URL. Only when there is no media at all
                        // are the GIF's intrinsic width and height added, with 0 when no drawable
                        // exists.
                        if (media.getType() == 1) {
                            intent.putExtra("url", media.getUrl());
                        } else if (media.getType() == 2) {
                            intent.putExtra("video_url", media.getUrl());
                            intent.putExtra("video_width", media.getVideoWidth());
                            intent.putExtra("video_height", media.getVideoHeight());
                            intent.putExtra("video_title", media.getVideoTitle());
                            intent.putExtra("video_detail_url", media.getDetailUrl());
                        } else {
                            intent.putExtra("gif_url", gifUrl);
                        }
                    } else {
                        intent.putExtra("gif_url", gifUrl);
                        intent.putExtra("gif_width", gifDrawable == null ? 0 : gifDrawable.getIntrinsicWidth());
                        intent.putExtra("gif_height", gifDrawable == null ? 0 : gifDrawable.getIntrinsicHeight());
                    }
                    context.startActivity(intent);
                } else if (state == ItemType.FAILED) {
                    // Retry: the failed drawable is deactivated before it is dropped, so it is not
                    // left active. The new one gets a null imageSpec, unlike setGif.
                    if (gifDrawable != null) {
                        gifDrawable.setActive(false);
                    }
                    gifDrawable = GifDrawable.create(gifUrl, getResources(), false, null, false, null, null);
                    imageView.setBackgroundDrawable(gifDrawable);
                    // The badge is reloaded as well, because it may have failed along with the
                    // GIF.
                    if (media != null) {
                        if (badgeDrawable != null) {
                            badgeDrawable.setActive(false);
                        }
                        badgeDrawable = new GifDrawable(media.getBadgeUrl(), null, getResources(), false, null);
                        Pagination.setBackground(badgeView, badgeDrawable);
                    } else {
                        Pagination.setBackground(badgeView, null);
                    }
                    invalidate();
                }
            }
        });
    }

    /**
     * Clearing media first hides the badge and caption until the matching result arrives. For
     * example, if this returns N and a later call returns N+1, setMediaForRequest(N, m) is
     * ignored.
     */
    public final int nextRequestId() {
        setMedia(null);
        return requestId.incrementAndGet();
    }

    public final void setGif(String session, String url, String id, int width, int height, GifGridView.ImageSpec imageSpec) {
        sessionId = session;
        // The same URL with a loaded or pending drawable keeps the current drawable. A failed one
        // is rebuilt. TextUtils.equals treats two nulls as equal. sessionId is updated even on
        // this early return.
        if (TextUtils.equals(url, gifUrl) && getState() != ItemType.FAILED) {
            return;
        }

        if (gifDrawable != null) {
            gifDrawable.setActive(false);
        }
        gifUrl = url;
        gifId = id;
        this.width = width;
        this.height = height;
        // The new drawable's size comes from the width and height arguments, not from the previous
        // request.
        gifDrawable = GifDrawable.create(url, getResources(), false, null, false, null, imageSpec);
        imageView.setBackgroundDrawable(gifDrawable);
        // Keep the image view's layout params in step with the new size.
        imageView.getLayoutParams().width = width;
        imageView.getLayoutParams().height = height;
        imageView.requestLayout();
        invalidate();
    }

    public final void setMediaForRequest(int forRequestId, MediaInfo match) {
        // Applies the match only if no newer nextRequestId call has happened since this token was
        // handed out.
        if (requestId.get() == forRequestId) {
            setMedia(match);
        }
    }

    private void setMedia(MediaInfo match) {
        // The old badge drawable is deactivated before it is replaced or cleared.
        if (badgeDrawable != null) {
            badgeDrawable.setActive(false);
        }
        media = match;
        if (match != null) {
            badgeDrawable = new GifDrawable(match.getBadgeUrl(), null, getResources(), false, null);
            badgeView.setBackgroundDrawable(badgeDrawable);
            String title = match.getTitle();
            String subtitle = match.getSubtitle();
            // One non-empty field is enough to show the pill. Both texts are still set, so an
            // empty one clears any old value.
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(subtitle)) {
                captionView.setVisibility(View.VISIBLE);
            } else {
                captionView.setVisibility(View.INVISIBLE);
            }
            captionView.setTitle(title);
            captionView.setSubtitle(subtitle);
        } else {
            // With no media, null is passed to Pagination.setBackground for the badge, and the
            // caption is hidden and emptied.
            Pagination.setBackground(badgeView, null);
            captionView.setVisibility(View.INVISIBLE);
            captionView.setTitle(null);
            captionView.setSubtitle(null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (gifDrawable != null) {
            // Pairs with onDetachedFromWindow, so a view that is attached again reactivates the
            // drawables it still holds.
            gifDrawable.setActive(true);
        }
        if (badgeDrawable != null) {
            badgeDrawable.setActive(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gifDrawable != null) {
            gifDrawable.setActive(false);
        }
        if (badgeDrawable != null) {
            badgeDrawable.setActive(false);
        }
    }

    public final int getState() {
        // Failure is checked before loaded. Having no drawable, or one that is neither failed nor
        // loaded, counts as EMPTY.
        if (gifDrawable != null) {
            if (gifDrawable.isFailed()) {
                return ItemType.FAILED;
            } else if (gifDrawable.isLoaded()) {
                return ItemType.LOADED;
            }
        }
        return ItemType.EMPTY;
    }
}
