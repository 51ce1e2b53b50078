/*
 * Gives the cache path for a package's emoji file, passing the same arguments straight to
 * FileUtil.getCachePath.
 */
package com.ixdetec.baseframe.utils;

import android.content.Context;

import com.ixdetec.baseframe.storage.FileUtil;

public class StorageUtils {

    public static String getPackagePath(Context context, String packageGuid, String emojiGuid, int type) {
        return FileUtil.getCachePath(context, packageGuid, emojiGuid, type);
    }
}
