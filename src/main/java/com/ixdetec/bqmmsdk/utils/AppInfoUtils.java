package com.ixdetec.bqmmsdk.utils;

import android.content.Context;

import com.ixdetec.bqmmsdk.cache.AppUtils2;

/**
 * The host app's name, as the engine's AppUtils2 reads it.
 */
public class AppInfoUtils {

    public static String getAppName(Context context) {
        return AppUtils2.getAppName(context);
    }
}
