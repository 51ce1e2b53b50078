package com.ixdetec.baseframe.utils;

import com.ixdetec.baseframe.storage.UrlEncoder;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.toString().trim().length() == 0;
    }

    /**
     * Makes a stored image address fit to open: characters that a URL cannot hold are escaped.
     */
    public static String decodestr(String str) {
        return UrlEncoder.encode(str);
    }
}
