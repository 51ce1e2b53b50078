package com.ixdetec.bqmmsdk.utils;

import android.content.Context;

import com.ixdetec.bqmmsdk.cache.AppUtils;

import java.io.File;

/**
 * Another generation's names for AppUtils' storage helpers.
 */
public class StorageUtils extends AppUtils {

    /**
     * The directory of that path below the app's files directory, made when missing.
     */
    public static File getDirectory(Context context, String path) {
        return getNoMediaDir(context, path);
    }

    public static long getSize(File file) {
        return getFileSize(file);
    }

    /**
     * True while the internal storage is too low to save packages.
     */
    public static boolean isUnavailable() {
        return isLowStorage();
    }
}
