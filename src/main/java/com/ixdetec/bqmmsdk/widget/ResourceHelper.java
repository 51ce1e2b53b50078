/*
 * Static lookups of drawables, strings, colours and dimensions by resource name, resolved through
 * DensityUtils.getResourceId against the SDK context held by SdkManager. Each lookup catches
 * ClassNotFoundException and a missing resource and falls back. Drawables fall back to null, while
 * strings, colours and dimensions fall back to the caller's default; raw ids fall back to 0.
 * getDefaultColor takes its fallback by reflection from DefaultResValues. Instances hold only a
 * key and a timestamp, independent of the static lookups.
 */
package com.ixdetec.bqmmsdk.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.valnezo.sdk.DensityUtils;
import com.ixdetec.baseframe.utils.Logger;
import com.ixdetec.bqmmsdk.manager.SdkManager;
import com.ixdetec.bqmmsdk.resourceutil.DefaultResValues;

import java.lang.reflect.Field;

public class ResourceHelper {

    /**
     * 获取Drawable2
     */
    public static Drawable getDrawable3(String key, Drawable defaultDrawable) {
        // defaultDrawable is not used here; a failed lookup returns null, and getDrawable applies
        // the default. API 21 and later use Context.getDrawable, earlier versions
        // Resources.getDrawable.
        Context context = SdkManager.getInstance().getContext();
        try {
            int resId = DensityUtils.getResourceId(context, "drawable",
                    key);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return context.getDrawable(resId);
            } else {
                return context.getResources().getDrawable(resId);
            }
        } catch (ClassNotFoundException | Resources.NotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取不同语言字符串，方法2
     */
    public static String getString2(String key, String defaultValue,
                                    Object... formatArgs) {
        Context context = SdkManager.getInstance().getContext();
        try {
            int resId;
            if ("English".equals(null)) {
                resId = DensityUtils.getResourceId(context, "string",
                        key + "_en");
            } else {
                resId = DensityUtils.getResourceId(context, "string",
                        key);
            }

            // Resources.getString applies the format arguments. On failure the caller's template
            // is formatted with the configuration locale instead; for example " %s %%" with 42
            // gives " 42 %".
            return context.getResources().getString(resId, formatArgs);
        } catch (ClassNotFoundException | Resources.NotFoundException e) {
            Logger.log("String \"" + key
                    + "\" was not found among resources. Using default value.");
            return String.format(context.getResources()
                    .getConfiguration().locale, defaultValue, formatArgs);
        }
    }

    /**
     * 获取默认颜色
     */
    public static int getDefaultColor(String key) {
        // Key "bg" looks up field DEFAULT_COLOR_BG. That field's value is only the fallback; a
        // colour resource named by key takes precedence.
        String compoundKey = "DEFAULT_COLOR_" + key.toUpperCase();

        try {
            Field f = DefaultResValues.class.getDeclaredField(compoundKey);
            int defValue = f.getInt(null);
            return getColor2(key, defValue);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            // A missing field yields 0, which as a colour is fully transparent, while an
            // inaccessible field yields black.
            return 0;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return Color.BLACK;
        }
    }

    public static int getColor2(String key, int defaultValue) {
        Context context = SdkManager.getInstance().getContext();
        try {
            int resId = DensityUtils.getResourceId(context, "color",
                    key);
            return context.getResources().getColor(resId);
        } catch (ClassNotFoundException | Resources.NotFoundException e) {
            Logger.log("Color \"" + key
                    + "\" was not found among resources. Using default value.");
            return defaultValue;
        }
    }

    public static int getDimension(String key, int defaultValue) {
        Context context = SdkManager.getInstance().getContext();
        try {
            int resId = DensityUtils.getResourceId(context,
                    "dimen", key);
            // The dimension is returned as a whole pixel size.
            return context.getResources()
                    .getDimensionPixelSize(resId);
        } catch (ClassNotFoundException | Resources.NotFoundException e) {
            Logger.log("Dimension \"" + key
                    + "\" was not found among resources. Using default value.");
            return defaultValue;
        }
    }

    /**
     * Returns 0 when the lookup throws ClassNotFoundException.
     */
    public static int getResourceId(String typeName, String resName) {
        try {
            int id = DensityUtils.getResourceId(
                    SdkManager.getInstance().getContext(), typeName, resName);
            return id;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Drawable getDrawable(String key, Drawable defaultDrawable) {
        Drawable drawable = getDrawable3(key, defaultDrawable);
        // Substitutes the caller's default wherever getDrawable3 returned null.
        return drawable != null ? drawable : defaultDrawable;
    }

    public static String getString(String key, String defaultValue, Object... formatArgs) {
        return getString2(key, defaultValue, formatArgs);
    }

    public static int getColor(String key, int defaultValue) {
        return getColor2(key, defaultValue);
    }

    /**
     * Behaves exactly like getColor.
     */
    public static int getColorOrDefault(String key, int defaultValue) {
        return getColor2(key, defaultValue);
    }

    /**
     * A plain view in the default colour of the key, to stand in while an image loads.
     */
    public static View getDefaultColorView(String key) {
        // The view's background is whatever getDefaultColor returns for the key, including 0 when
        // no default field exists.
        View view = new View(SdkManager.getInstance().getContext());
        view.setBackgroundColor(getDefaultColor(key));
        return view;
    }

    /**
     * Both are set once by the constructor and cannot be changed afterwards.
     */
    public final String key;
    public final long timestamp;

    public ResourceHelper(String key, long timestamp) {
        this.key = key;
        this.timestamp = timestamp;
    }
}
