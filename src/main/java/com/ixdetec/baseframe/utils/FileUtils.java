package com.ixdetec.baseframe.utils;

import android.content.Context;

import com.ixdetec.baseframe.storage.FileUtil;

import java.io.File;

public class FileUtils {

    /**
     * type 0: the package's keyboard icon, 1: the emoji's thumbnail, 2: the emoji's image.
     */
    public static String getEmojiPath(Context context, String packageGuid, String emojiGuid, int type) {
        return FileUtil.getCachePath(context, packageGuid, emojiGuid, type);
    }

    public static boolean copyDirectory(File from, File to) {
        return FileUtil.copyRecursive(from, to);
    }

    /**
     * Deletes the file or directory at the given path under the app's files directory.
     */
    public static void DeleteFileByPath(Context context, String path) {
        FileUtil.deleteCacheDir(context, path);
    }
}
