/*
 * Draws a single GifDrawable as the background of a plain View, at a fixed size supplied by
 * setGif. The placeholder and overlay are passed into GifDrawable.create, so they must be set
 * before setGif to affect that load. Attaching and detaching turn the drawable on and off, and
 * getState reports FAILED, LOADED or EMPTY from it.
 */
package com.valnezo.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valnezo.sdk.image.GifDrawable;
import com.valnezo.sdk.ui.state.DisplayState;
import com.valnezo.sdk.widget.search.gif.GifGridView;

public final class GifView extends View implements DisplayState {
    private String gifUrl;
    private int width, height;
    /**
     * These flags record that a setter was called, so an explicit null drawable is passed as set
     * rather than as never set.
     */
    private boolean placeholderSet = false, overlaySet = false;
    private Drawable placeholder, overlay;
    private GifDrawable gifDrawable;

    public GifView(Context context) {
        this(context, null);
    }

    private GifView(Context context, AttributeSet attrs) {
        super(context, null);
    }

    public final void setGif(String url, int width, int height, int radius, boolean fadeIn, GifGridView.ImageSpec imageSpec) {
        // The same URL is reloaded only when the previous load failed; otherwise the current
        // drawable stays.
        if (TextUtils.equals(gifUrl, url) && getState() != ItemType.FAILED) {
            return;
        }

        if (gifDrawable != null) {
            // The replaced drawable is deactivated before the new one is created.
            gifDrawable.setActive(false);
        }
        gifUrl = url;
        gifDrawable = GifDrawable.create(url, getResources(), placeholderSet, placeholder, overlaySet, overlay, imageSpec);
        gifDrawable.setCornerRadius(radius);
        gifDrawable.setCenterCrop(fadeIn);
        this.width = width;
        this.height = height;
        setBackgroundDrawable(gifDrawable);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (gifDrawable != null) {
            gifDrawable.setActive(true);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (gifDrawable != null) {
            gifDrawable.setActive(false);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A negative width or height falls back to normal measuring. Otherwise the stored size is
        // used and the parent's specs are ignored, so before any setGif call the view measures 0
        // by 0.
        if (width < 0 || height < 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(width, height);
        }
    }

    public final int getState() {
        if (gifDrawable != null) {
            if (gifDrawable.isFailed()) {
                return ItemType.FAILED;
            } else if (gifDrawable.isLoaded()) {
                return ItemType.LOADED;
            }
        }
        return ItemType.EMPTY;
    }

    /**
     * Only the next setGif call picks this up; an existing drawable keeps what it was created
     * with.
     */
    public final void setPlaceholder(Drawable drawable) {
        placeholderSet = true;
        placeholder = drawable;
    }

    public final void setOverlay(Drawable drawable) {
        overlaySet = true;
        overlay = drawable;
    }
}
