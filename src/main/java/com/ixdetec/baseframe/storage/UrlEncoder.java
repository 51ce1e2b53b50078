package com.ixdetec.baseframe.storage;

import java.io.UnsupportedEncodingException;

/**
 * Percent-encodes the characters that may not stand in a URL (spaces, quotes, non-ASCII), keeping
 * the URL's own delimiters and the escapes already in it.
 */
public class UrlEncoder {

    private static final String KEPT = "-._~:/?#[]@!$&()*+,;=%";

    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(value.length());
        byte[] bytes;
        try {
            bytes = value.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        for (byte b : bytes) {
            int c = b & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || (c < 0x80 && KEPT.indexOf(c) >= 0)) {
                builder.append((char) c);
            } else {
                builder.append('%');
                builder.append(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
                builder.append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            }
        }
        return builder.toString();
    }
}
