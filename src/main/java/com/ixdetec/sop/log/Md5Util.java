/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters, or the input
 * unchanged if MD5 is unavailable.
 */
package com.ixdetec.sop.log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5加密 工具类
 */
public final class Md5Util {

    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * MD5 算法
     */
    public static String md5(String paramString) {
        String returnStr = null;
        try {
            returnStr = paramString;
            MessageDigest mdigest = MessageDigest.getInstance("MD5");
            byte[] paramArrayOfByte = mdigest.digest(paramString.getBytes());

            StringBuffer resultSb = new StringBuffer();
            for (byte b : paramArrayOfByte) {
                int i = b;
                // Java bytes are signed, so adding 256 maps the range -128..-1 onto 128..255; for
                // example -1 becomes 255.
                if (i < 0) {
                    i += 256;
                }
                // Each byte gives exactly two digits from its high and low nibbles, e.g. 10 gives
                // "0" then "a" and 255 gives "f" then "f".
                resultSb.append(HEX_DIGITS[i / 16] + HEX_DIGITS[i % 16]);
            }
            returnStr = resultSb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return returnStr;
    }
}
