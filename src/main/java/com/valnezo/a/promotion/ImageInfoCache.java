/*
 * Keeps a UserClient with a Base64-encoded copy of a seed string, and records one image_info cache
 * directory shared across instances.
 */
package com.valnezo.a.promotion;

import android.content.Context;
import android.util.Base64;

import com.valnezo.sdk2.files.Storage;
import com.valnezo.util.ValueHolder;

import java.io.File;

public class ImageInfoCache extends ValueHolder<UserClient> {
    /**
     * Null until initCache runs; because it is static, one call serves every instance.
     */
    private static String cacheDir;
    private String encodedSeed;

    public ImageInfoCache(UserClient client, String seed) {
        super(client);
        encodedSeed = Base64.encodeToString(seed.getBytes(), 11);
    }

    public static void initCache(Context context) {
        File dir = Storage.cacheDir(context, "image_info");
        dir.mkdirs();
        cacheDir = dir.getAbsolutePath();
    }
}
