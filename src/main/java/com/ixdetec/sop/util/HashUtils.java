/*
 * Hashes text with MD5 over its UTF-8 bytes and writes each of the 16 digest bytes as two
 * lowercase hex digits, so the output is always 32 characters.
 */
package com.ixdetec.sop.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash used for request signatures: lowercase hexadecimal MD5 of the UTF-8 bytes.
 */
public class HashUtils {

    public static String hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xf0 before the shift avoids sign extension of negative bytes; for
                // example, byte -1 (0xff) yields "f" and then "f".
                sb.append(Character.forDigit((b & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(b & 0x0f, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so these branches are not
            // expected to run.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
