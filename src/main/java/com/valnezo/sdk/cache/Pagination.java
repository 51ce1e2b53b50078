/*
 * Static wrapper whose getDrawable2 passes the context and drawable resource straight to the
 * inherited createProgressDrawable and returns its result.
 */
package com.valnezo.sdk.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.valnezo.sdk.helper.DrawableBinder;

/**
 * The first generation's name of DrawableBinder.
 */
public final class Pagination extends DrawableBinder {

    private Pagination() {
    }

    public static Drawable getDrawable2(Context context, int drawableRes) {
        return createProgressDrawable(context, drawableRes);
    }
}
