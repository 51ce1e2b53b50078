package com.ixdetec.bqmmsdk.utils;

import android.content.Context;

import com.ixdetec.bqmmsdk.cache.AppUtils;

/**
 * Another generation's names for AppUtils' helpers.
 */
public class ToastUtils extends AppUtils {

    public static void show(Context context, String message) {
        showToast(context, message);
    }
}
