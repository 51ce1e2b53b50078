/*
 * Static display helpers that pass straight through to DensityUtils, except the two float
 * variants, which multiply dp by the display density themselves and do not round.
 */
package com.valnezo.sdk.image;

import android.content.Context;

import com.valnezo.sdk.DensityUtils;

/**
 * Unit conversions and screen size, as DensityUtils gives them.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /**
     * dpToPx, dipToPx, toPx and toPixels are aliases: each returns whatever DensityUtils.dpToPx
     * gives for the same arguments.
     */
    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int toPixels(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        // Example: at density 2.75, 3dp gives 8.25f, with the fraction kept.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float toPxFloat(Context context, float dp) {
        return dpToPxFloat(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        return DensityUtils.spToPx(context, sp);
    }

    public static void getScreenSize(Context context, int[] screenSize) {
        // The caller's array is filled in place; what goes in which slot is up to
        // DensityUtils.getScreenSize.
        DensityUtils.getScreenSize(context, screenSize);
    }

    public static int getScreenWidth(Context context) {
        return DensityUtils.getScreenWidth(context);
    }
}
