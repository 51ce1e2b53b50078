package com.ixdetec.sop.utils;

import com.ixdetec.sop.util.HashUtils;

/**
 * Digest of the signed service client; the same hash as HashUtils.
 */
public class SignUtils {

    public static String digest(String text) {
        return HashUtils.hash(text);
    }
}
