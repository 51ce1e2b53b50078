/*
 * Converts between text and its hex, Base64 and MD5 forms; wherever a String becomes bytes, the
 * platform default charset is used.
 */
package com.valnezo.util;

import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;

public class CodecUtils {
	public static byte[] hexToBytes(String indexString) {
		// Each pair of hex digits becomes one byte: "1f" gives high 1, low 15 and byte 31. Any
		// non-hex digit returns null, and an odd length fails on the last charAt, which also
		// returns null.
		final int indexStringLen = indexString.length();
		byte[] data = new byte[indexStringLen / 2];
		
		try {
			for ( int i = 0, j = 0; i < indexStringLen; i += 2, j++ ) {
				int high = Character.digit(indexString.charAt(i), 16);
				int low = Character.digit(indexString.charAt(i + 1), 16);
				if (high == -1 || low == -1) {
					return null;
				}
				
				data[j] = (byte) ((high << 4) + low);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return data;
	}
	
	public static String base64Encode(String text) {
		// Empty or null input gives an empty string; NO_WRAP keeps the output on one line.
		if (TextUtils.isEmpty(text))
			return "";
		
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}
	
	public static String base64Decode(String text) {
		return new String(Base64.decode(text, Base64.DEFAULT));
	}
	
	public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] buffer = digest.digest();
            final int buflen = buffer.length;
            // Each digest byte becomes two lowercase hex digits, high nibble first, so 16 bytes
            // give 32 characters and byte 0xF0 becomes "f0".
            StringBuilder builder = new StringBuilder(buflen << 1);
            for (byte b : buffer) {
		        builder.append(Character.forDigit((b & 240) >> 4, 16));
		        builder.append(Character.forDigit(b & 15, 16));
            }
            return builder.toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
