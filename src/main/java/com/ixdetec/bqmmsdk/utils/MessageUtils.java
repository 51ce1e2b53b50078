package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.bqmmsdk.cache.AppUtils;

/**
 * Another generation's names for AppUtils' helpers.
 */
public class MessageUtils extends AppUtils {

    public static String makeLogTag(Class<?> clazz) {
        return getClassName(clazz);
    }
}
