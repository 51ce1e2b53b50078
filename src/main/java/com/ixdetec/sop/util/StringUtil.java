package com.ixdetec.sop.util;

/**
 * Emptiness check of the emoticon query client.
 */
public class StringUtil {

    public static boolean isEmpty(String text) {
        return StringUtils2.isEmpty(text);
    }
}
