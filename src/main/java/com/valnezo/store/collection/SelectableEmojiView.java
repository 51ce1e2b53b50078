/*
 * Shows one emoji thumbnail in a grid cell that toggles between checked and unchecked when tapped.
 * The constructor loads the image for a GIF or static item and reads both badge images from
 * assets. onLayout insets the thumbnail and pins the badge to the top-right corner. dispatchDraw
 * paints the badge that matches the current state over the children.
 */
package com.valnezo.store.collection;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valnezo.sdk.image.DisplayUtils;
import com.valnezo.sdk.widget.video.AssetDrawable;
import com.valnezo.store.emoji.model.EmojiItem;
import com.valnezo.store.emoji.model.GifEmoji;
import com.valnezo.store.emoji.model.StaticEmoji;
import com.ixdetec.bqmmsdk.cache.ImageLoader;

import java.io.IOException;

public class SelectableEmojiView extends ViewGroup {

    /**
     * Public so the grid can read emojiType and the payload when collecting selected cells.
     */
    public final EmojiItem item;
    private final ImageView imageView;
    private boolean checked = false;
    private Drawable uncheckedDrawable;
    private Drawable checkedDrawable;

    public SelectableEmojiView(Context context, EmojiItem item) {
        super(context);
        this.item = item;
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (item != null) {
            if (TextUtils.equals(item.emojiType, "gif")) {
                try {
                    // A payload of the wrong type throws and is only logged, leaving the thumbnail
                    // empty. Sources are tried in the order gifThumb, thumb, main.
                    GifEmoji emoji = (GifEmoji) item.emoji;
                    if (emoji.gifThumb != null) {
                        ImageLoader.with(imageView).load(emoji.gifThumb);
                    } else if (emoji.thumb != null) {
                        ImageLoader.with(imageView).load(emoji.thumb);
                    } else if (emoji.main != null) {
                        ImageLoader.with(imageView).load(emoji.main);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (TextUtils.equals(item.emojiType, "emoji")) {
                try {
                    StaticEmoji emoji = (StaticEmoji) item.emoji;
                    ImageLoader.with(imageView).load(emoji.thumb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        addView(imageView);
        // The listener sits on the inner ImageView, so only taps on the padded image toggle the
        // state. invalidate is needed because the badge is painted in dispatchDraw.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checked = !checked;
                invalidate();
            }
        });
        // If either asset fails to load, the drawables that were not created stay null and
        // dispatchDraw simply skips that badge.
        try {
            uncheckedDrawable = new AssetDrawable(getResources(), "dtstore_collection_des.png");
            checkedDrawable = new AssetDrawable(getResources(), "dtstore_collection_sel.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        int height = getHeight();
        // The badge is a square ending 3 dp from the top and right edges. For example, if dipToPx
        // gives 75 and 9 and the width is 200, the bounds are (125, 9, 191, 75).
        int size = DisplayUtils.dipToPx(getContext(), 25);
        int margin = DisplayUtils.dipToPx(getContext(), 3);
        if (uncheckedDrawable != null) {
            uncheckedDrawable.setBounds(width - size, margin, width - margin, size);
        }
        if (checkedDrawable != null) {
            checkedDrawable.setBounds(width - size, margin, width - margin, size);
        }
        // Both insets come from the width. For a 200 px wide cell, the image sits 20 px in from
        // the left and right and 10 px in from the top and bottom.
        int padding = Math.round(width * 0.1F);
        int paddingV = Math.round(width * 0.05F);
        imageView.layout(padding, paddingV, width - padding, height - paddingV);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the badge stays on top of the thumbnail.
        super.dispatchDraw(canvas);

        if (!checked && uncheckedDrawable != null) {
            uncheckedDrawable.draw(canvas);
        } else if (checked && checkedDrawable != null) {
            checkedDrawable.draw(canvas);
        }
    }
}
