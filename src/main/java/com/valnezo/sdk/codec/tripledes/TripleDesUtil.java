package com.valnezo.sdk.codec.tripledes;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Round-trips a string through Base64 and the native upConvert/downConvert pair; decode undoes
 * encode's steps in reverse order.
 */
public class TripleDesUtil {

    public static String encode(String origin) {
        // The input is Base64-encoded before the native step, so upConvert always receives ASCII
        // bytes.
        byte[] originBase64 = Base64.encode(origin.getBytes(), Base64.NO_WRAP);
        try {
            return new String(upConvert(originBase64), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            // US-ASCII is a standard charset on every Java platform, so this is not reached in
            // practice.
            throw new RuntimeException(e);
        }
    }

    public static String decode(String base64) {
        try {
            byte[] originBase64 = base64.getBytes("US-ASCII");
            // downConvert runs before Base64 decoding, mirroring encode, where Base64 runs before
            // upConvert.
            return new String(Base64.decode(downConvert(originBase64), Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static native byte[] upConvert(byte[] bytes);

    private static native byte[] downConvert(byte[] bytes);
}
