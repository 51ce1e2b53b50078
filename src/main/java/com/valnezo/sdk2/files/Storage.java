package com.valnezo.sdk2.files;

import android.content.Context;

import java.io.File;

/**
 * Named folders of the SDK: cacheDir for what may be dropped, dataDir for what is kept.
 */
public final class Storage {

    public static File cacheDir(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }

    public static File dataDir(Context context, String name) {
        return new File(context.getFilesDir(), name);
    }
}
