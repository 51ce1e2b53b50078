package com.ixdetec.baseframe.utils;

import android.content.res.Resources;

/**
 * dp conversions against the system display metrics, for code that has no Context at hand.
 */
public class DensityUtil {

    public static float toPxFloat(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int toPx(float dp) {
        return (int) (toPxFloat(dp) + 0.5f);
    }

    public static int dp2px(float dp) {
        return toPx(dp);
    }

    public static int dip2px(float dp) {
        return toPx(dp);
    }

    public static int dpToPx(float dp) {
        return toPx(dp);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
