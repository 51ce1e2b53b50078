package com.ixdetec.sop.utils;

import com.ixdetec.sop.util.StringUtils2;

import java.util.Map;

/**
 * String helpers of the request client; the same rules as StringUtils2.
 */
public class TextUtils {

    public static boolean isEmpty(String text) {
        return StringUtils2.isEmpty(text);
    }

    public static String toQueryString(Map<String, String> params) {
        return StringUtils2.toQueryString(params);
    }

    public static String toQueryString(Map<String, String> params, boolean forSignature) {
        return StringUtils2.toQueryString(params, forSignature);
    }
}
