/*
 * Shows one GifImageDrawable as this view's background, loaded by URL with an optional fixed size,
 * rounding and center crop. load swaps in a new drawable unless the same URL is already loading or
 * ready, getState reports its progress, and attach and detach resume and pause its animation.
 * Placeholder and error drawables are stored first and used by the next load.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valnezo.sdk.image.GifImageDrawable;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.visible.state.StatefulMedia;
import com.valnezo.sdk.widget.search.gif.GifGridView;

/**
 * 显示GifImageDrawable的View，可指定固定宽高，加载失败后可重新加载。
 */
public class GifView extends View implements StatefulMedia {
    private GifImageDrawable drawable;
    private String url;
    /**
     * Set by setPlaceholder and setErrorDrawable and read only by load, so they apply only to
     * loads started after the call.
     */
    private boolean hasPlaceholder = false;
    private Drawable placeholderDrawable;
    private boolean hasErrorDrawable = false;
    private Drawable errorDrawable;
    /**
     * -1 means no fixed size; onMeasure uses the fixed size only when both values are zero or
     * more.
     */
    private int fixedWidth = -1;
    private int fixedHeight = -1;

    public GifView(Context context) {
        this(context, null);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * imageSpec is not used, and no outcome listener is passed.
     */
    public void setGif(String url, int width, int height, int radius, boolean fadeIn, GifGridView.ImageSpec imageSpec) {
        // fadeIn drives center crop.
        load(url, width, height, radius, fadeIn, null);
    }

    /**
     * Stores the error drawable, so it takes effect only on the next load that creates a new
     * drawable.
     */
    public void setOverlay(Drawable drawable) {
        setErrorDrawable(drawable);
    }

    public void load(String url, int w, int h, DTOutcomeListener listener) {
        load(url, w, h, 0, false, listener);
    }

    public void load(String url, int w, int h, int roundRadius, boolean centerCrop, DTOutcomeListener listener) {
        // The same URL while loading or ready reports onSuccess at once, even before loading
        // finishes, and keeps the old size, radius and crop; after a failure it is reloaded.
        if (TextUtils.equals(this.url, url) && getState() != LoadState.FAILED) {
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            if (drawable != null) {
                drawable.setPlaying(false);
            }
            this.url = url;
            drawable = GifImageDrawable.create(url, getResources(), hasPlaceholder, placeholderDrawable, hasErrorDrawable, errorDrawable, listener);
            // create may return null; the background is then cleared, but the fixed size is still
            // set.
            if (drawable != null) {
                drawable.setRoundRadius(roundRadius);
                drawable.setCenterCrop(centerCrop);
            }
            fixedWidth = w;
            fixedHeight = h;
            setBackgroundDrawable(drawable);
        }
    }

    /**
     * 重启播放动态图片
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (drawable != null) {
            drawable.setPlaying(true);
        }
    }

    /**
     * 停止播放动态图片
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (drawable != null) {
            drawable.setPlaying(false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A fixed size overrides the parent's constraints entirely.
        if (fixedWidth >= 0 && fixedHeight >= 0) {
            // 如果调用者指定了使用固定的宽、高，则使用它们
            setMeasuredDimension(fixedWidth, fixedHeight);
        } else {
            // 否则使用默认的计算
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public LoadState getState() {
        if (drawable != null) {
            // Failure is checked first; no drawable means LOADING.
            if (drawable.isFailed()) {
                return LoadState.FAILED;
            }
            if (drawable.isReady()) {
                return LoadState.READY;
            }
        }
        return LoadState.LOADING;
    }

    /**
     * 设置占位图
     */
    public void setPlaceholder(Drawable drawable) {
        hasPlaceholder = true;
        placeholderDrawable = drawable;
    }

    /**
     * 设置错误图
     */
    public void setErrorDrawable(Drawable drawable) {
        hasErrorDrawable = true;
        errorDrawable = drawable;
    }
}
