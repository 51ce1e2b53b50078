package com.valnezo.store.theme;

import android.content.Context;
import android.content.res.Resources;

import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.widget.ResourceHelper;

/**
 * Colours, text sizes and strings of the store views by resource name, each with a fallback, and
 * the fallback drawables of emojis that fail to load.
 */
public class ThemeConfig {
    private static ThemeConfig instance;
    public final int emojiFallbackDrawable, bigEmojiFallbackDrawable;

    private ThemeConfig(Context context) {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        emojiFallbackDrawable = res.getIdentifier("bqmm_emoji_loadfail", "drawable", packageName);
        bigEmojiFallbackDrawable = res.getIdentifier("bqmm_emoji_eo_fail_default", "drawable", packageName);
    }

    public static void initialize(Context context) {
        instance = new ThemeConfig(context);
    }

    /**
     * Falls back to SdkManager's context when initialize has not run yet.
     */
    public static ThemeConfig getInstance() {
        if (instance == null) {
            initialize(SdkManager.getInstance().getContext());
        }
        return instance;
    }

    public static int getColor(String key, int defaultValue) {
        return ResourceHelper.getColor2(key, defaultValue);
    }

    public static int getTextSize(String key, int defaultValue) {
        return ResourceHelper.getDimension(key, defaultValue);
    }

    public static String getString(String key, String defaultValue, Object... formatArgs) {
        return ResourceHelper.getString2(key, defaultValue, formatArgs);
    }
}
