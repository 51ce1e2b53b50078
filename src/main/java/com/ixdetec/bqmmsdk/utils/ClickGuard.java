package com.ixdetec.bqmmsdk.utils;

import android.content.Context;

import com.ixdetec.bqmmsdk.cache.AppUtils;

import java.io.File;

/**
 * The later engine's names for AppUtils' checks and file helpers.
 */
public class ClickGuard extends AppUtils {

    /**
     * A download is refused while the internal storage is low.
     */
    public static boolean isBlocked() {
        return isLowStorage();
    }

    public static boolean isClickBlocked() {
        return isLowStorage();
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static File getCacheDir(Context context, String path) {
        return getNoMediaDir(context, path);
    }

    public static long getSize(File file) {
        return getFileSize(file);
    }

    public static void deleteFile(File file, boolean root) {
        deleteRecursively(file, root);
    }
}
