/*
 * Shows one tile of a collection strip, which is either a manage-button header or a sticker drawn
 * as a GIF or a static image. Two children, an ImageView and a GifView, are created once and
 * stacked over the same bounds. setItem makes exactly one of them visible for the given item, or
 * hides and clears both when nothing can be shown. The view never consumes touches, so the parent
 * handles taps and calls playPressAnimation for feedback.
 */
package com.valnezo.store.collection;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.valnezo.sdk.widget.video.AssetDrawable;
import com.valnezo.sdk.widget.GifView;
import com.valnezo.store.emoji.model.EmojiItem;
import com.valnezo.store.emoji.model.GifEmoji;
import com.valnezo.store.emoji.model.StaticEmoji;
import com.ixdetec.bqmmsdk.emoji.recommend.FaceFragment;
import com.ixdetec.bqmmsdk.cache.ImageLoader;

import java.io.IOException;

public class CollectionEntryView extends ViewGroup {
    /**
     * The last value passed to setItem, kept as given (even when null or unrenderable) so getItem
     * can return it.
     */
    private FaceFragment.Item item;
    private ImageView imageView;
    private GifView gifView;

    public CollectionEntryView(Context context) {
        super(context);
        imageView = new ImageView(context);
        addView(imageView);
        gifView = new GifView(context);
        addView(gifView);
    }

    /**
     * Each successful branch returns early, so the reset at the end of the method runs only when
     * no content could be shown.
     */
    public void setItem(FaceFragment.Item item) {
        this.item = item;
        if (item != null) {
            if (item.header) {
                imageView.setVisibility(View.VISIBLE);
                gifView.setVisibility(View.GONE);
                try {
                    // If the header asset cannot be read, the IOException is logged and control
                    // falls through to the reset, leaving the tile blank.
                    imageView.setImageDrawable(new AssetDrawable(getResources(), "bqmm_collection_manage_button.png"));
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (item.sticker != null) {
                EmojiItem emojiItem = item.sticker;
                if (TextUtils.equals(emojiItem.emojiType, "gif")) {
                    imageView.setVisibility(View.GONE);
                    gifView.setVisibility(View.VISIBLE);

                    if (emojiItem.emoji != null) {
                        try {
                            // A payload of another type throws ClassCastException here, which is
                            // caught below and leads to the blank reset.
                            GifEmoji emoji = (GifEmoji) emojiItem.emoji;
                            // Sources are tried in the order gifThumb, then thumb, then main; if
                            // all three are null the method reaches the reset.
                            if (emoji.gifThumb != null) {
                                gifView.load(emoji.gifThumb, -1, -1, null);
                                return;
                            } else if (emoji.thumb != null) {
                                gifView.load(emoji.thumb,-1, -1, null);
                                return;
                            } else if (emoji.main != null) {
                                gifView.load(emoji.main,-1, -1, null);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (TextUtils.equals(emojiItem.emojiType, "emoji")) {
                    imageView.setVisibility(View.VISIBLE);
                    gifView.setVisibility(View.GONE);

                    if (emojiItem.emoji != null) {
                        try {
                            // As in the GIF branch, a wrong payload type is caught and the tile
                            // ends blank; only thumb is loaded for static emoji.
                            StaticEmoji emoji = (StaticEmoji) emojiItem.emoji;
                            ImageLoader.with(imageView).load(emoji.thumb);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        // Reached for a null item, a non-header item without a sticker, an unknown emojiType, a
        // null payload, a failed cast or a GIF with no source.
        gifView.load(null, -1, -1, null);
        gifView.setVisibility(View.GONE);
        imageView.setImageDrawable(null);
        imageView.setVisibility(View.GONE);
    }

    public FaceFragment.Item getItem() {
        return item;
    }

    /**
     * Scales from 85% to 105% around the centre over 300 ms. The interpolator dips below the start
     * value and overshoots the end. No fill-after is set, so the view returns to its normal size
     * when the animation ends.
     */
    public void playPressAnimation() {
        if (getVisibility() == View.VISIBLE) {
            ScaleAnimation animation = new ScaleAnimation(0.85F, 1.05F, 0.85F, 1.05F,
                    Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            animation.setDuration(300);
            animation.setStartOffset(0);
            animation.setInterpolator(new AnticipateOvershootInterpolator());
            startAnimation(animation);
        }
    }

    /**
     * Returning false leaves every touch unhandled here, so the event passes back up to the
     * parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are repositioned only when this view's own bounds change; both always fill the
        // whole tile.
        if (changed) {
            int width = getWidth();
            int height = getHeight();
            imageView.layout(0, 0, width, height);
            gifView.layout(0, 0, width, height);
        }
    }
}
