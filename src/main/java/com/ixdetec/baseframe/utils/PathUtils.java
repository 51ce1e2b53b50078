/*
 * Emoji cache paths, passing the package guid, emoji guid and type unchanged to
 * FileUtil.getCachePath.
 */
package com.ixdetec.baseframe.utils;

import android.content.Context;

import com.ixdetec.baseframe.storage.FileUtil;

public class PathUtils {

    public static String getEmojiPath(Context context, String packageGuid, String emojiGuid, int type) {
        return FileUtil.getCachePath(context, packageGuid, emojiGuid, type);
    }
}
