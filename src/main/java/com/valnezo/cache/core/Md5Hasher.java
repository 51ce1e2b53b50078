/*
 * Computes an MD5 digest over a fixed salt followed by every byte array passed to update, and
 * compares it with a supplied hash. The digest is taken only on the first finish or verify call
 * and then cached, so later calls return or compare that same array, and bytes passed to update
 * afterwards do not change the result.
 */
package com.valnezo.cache.core;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Md5Hasher {
    // Salt fed into the digest before any data
    private static final byte[] salt = new byte[]{0, 0, 0};
    private final MessageDigest messageDigest;
    private byte[] cachedHash = null;
    private boolean finished = false;

    public Md5Hasher() throws NoSuchAlgorithmException {
        messageDigest = MessageDigest.getInstance("md5");
        messageDigest.reset();
        messageDigest.update(salt);
    }

    public void update(byte[] input) {
        if (messageDigest != null) {
            messageDigest.update(input, 0, input.length);
        }
    }

    public byte[] finish() {
        if (!finished && messageDigest != null) {
            cachedHash = messageDigest.digest();
        }
        finished = true;

        return cachedHash;
    }

    public boolean verify(byte[] hash) {
        if (!finished) {
            finish();
        }

        return Arrays.equals(hash, cachedHash);
    }
}
