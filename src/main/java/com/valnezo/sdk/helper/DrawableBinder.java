/*
 * Static helpers that put a drawable on a view as its background, where passing null removes it,
 * and that load a drawable resource for a context; bind and setBackground do the same thing.
 */
package com.valnezo.sdk.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sets drawables as view backgrounds.
 */
public class DrawableBinder {

    protected DrawableBinder() {
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Null clears the view's drawable.
     */
    public static void bind(View view, Drawable drawable) {
        setBackground(view, drawable);
    }

    public static Drawable createProgressDrawable(Context context, int drawableRes) {
        // The context's theme is passed so that theme attributes the drawable refers to resolve
        // against it.
        return context.getResources().getDrawable(drawableRes, context.getTheme());
    }
}
