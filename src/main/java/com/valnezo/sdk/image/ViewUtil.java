package com.valnezo.sdk.image;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.valnezo.sdk.helper.DrawableBinder;

/**
 * Small view styling helpers.
 */
public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * A transparent background with a 1dp rounded border of the given colour.
     */
    public static void setBorderColor(View view, int color) {
        GradientDrawable border = new GradientDrawable();
        border.setColor(0x00000000);
        border.setStroke(DisplayUtils.dpToPx(view.getContext(), 1), color);
        border.setCornerRadius(DisplayUtils.dpToPxFloat(view.getContext(), 4));
        DrawableBinder.setBackground(view, border);
    }
}
