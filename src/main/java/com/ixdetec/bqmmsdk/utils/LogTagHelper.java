/*
 * Two static wrappers: fromClass gives AppUtils' class name for tags, isFastDoubleClick its
 * fast-click check.
 */
package com.ixdetec.bqmmsdk.utils;

import com.ixdetec.bqmmsdk.cache.AppUtils;

/**
 * Another generation's names for AppUtils' helpers.
 */
public class LogTagHelper extends AppUtils {

    public static String fromClass(Class<?> clazz) {
        return getClassName(clazz);
    }

    public static boolean isFastDoubleClick() {
        return isFastClick();
    }
}
