/*
 * Moves emoji image files for each stored package from the app's cache directory to its files
 * directory, and rewrites the stored paths to match. migrateEmojiCache runs the move only when the
 * stored cache version is 0, then records version 2. For each package, the first emoji's image
 * path decides whether the package still lives under the old cache location. If the space check
 * passes, the directory is copied and every emoji path and the package chat icon path are rebuilt
 * and saved through EmojiDataManager. Otherwise the package and its emojis are handed to
 * EmojiPackageManager with their paths unchanged.
 */
package com.ixdetec.bqmmsdk.event.database;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetec.baseframe.utils.FileUtils;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmsdk.packages.EmojiDataManager;
import com.ixdetec.bqmmsdk.packages.EmojiPackageManager;
import com.ixdetec.bqmmsdk.utils.SdkPreferences;
import com.ixdetec.bqmmsdk.utils.StorageUtils;

import java.io.File;
import java.util.List;

public class EmojiCacheMigrator {
    public static void migrateEmojiCache(Context mContext) {
        // Only a stored version of exactly 0 triggers the move; any other value skips it.
        if (SdkPreferences.getInstance().getCacheVersion() == 0) {
            moveEmojiCache(mContext);
        }

        // Written whether or not anything moved, so a later call reads 2 and skips the move.
        SdkPreferences.getInstance().setCacheVersion(2);
    }

    private static void moveEmojiCache(Context mContext) {
        EmojiDataManager emojiDataManager = EmojiDataManager.getInstance();

        List<EmojiPackage> packages = emojiDataManager.getEmojiPackages();
        if (packages != null && packages.size() > 0) {
            for (int i = 0; i < packages.size(); i++) {
                // For a package guid "abc", from is cacheDir/mmemoji_cache/abc and to is
                // filesDir/mmemoji_cache/abc.
                String from = mContext.getCacheDir().getPath() + File.separator + "mmemoji_cache" + File.separator + packages.get(i).getGuid();
                String to = mContext.getFilesDir().getPath() + File.separator + "mmemoji_cache" + File.separator + packages.get(i).getGuid();

                List<Emoji> emojis = emojiDataManager.getEmojis(packages.get(i).getGuid());
                if (emojis != null && emojis.size() > 0) {
                    // Only the first emoji's image path is checked, and it decides for the whole
                    // package; an empty path or one outside the cache location leaves the package
                    // untouched.
                    if (!TextUtils.isEmpty(emojis.get(0).getPathofImage())
                            && emojis.get(0).getPathofImage().startsWith(from)) {
                        // The required amount is twice the emoji count. With 10 emojis the check
                        // passes only when StorageUtils.getSize of the source directory returns at
                        // least 20.
                        if (hasEnoughSpace(from, emojis.size() * 2)) {
                            FileUtils.copyDirectory(new File(from), new File(to));
                            for (int j = 0; j < emojis.size(); j++) {
                                Emoji emoji = emojis.get(j);

                                // Thumb and image paths come from FileUtils.getEmojiPath with
                                // types 1 and 2; the chat icon below uses type 0 and an empty
                                // emoji guid.
                                emoji.setPathofThumb(FileUtils.getEmojiPath(mContext, packages.get(i).getGuid(), emoji.getGuid(), 1));
                                emoji.setPathofImage(FileUtils.getEmojiPath(mContext, packages.get(i).getGuid(), emoji.getGuid(), 2));

                                // Each emoji is saved on its own, after both of its paths are
                                // rebuilt.
                                emojiDataManager.saveEmoji(emoji);
                            }

                            packages.get(i).setPathofchatIcon(FileUtils.getEmojiPath(mContext, packages.get(i).getGuid(), "", 0));
                            emojiDataManager.saveEmojiPackage(packages.get(i));
                        } else {
                            // Runs when the space check fails; files are not copied and stored
                            // paths keep pointing at the cache directory.
                            saveEmojiPackage(packages.get(i), emojis);
                        }
                    }

                }

            }
        }
    }

    /**
     * 保存表情包
     */
    private static void saveEmojiPackage(EmojiPackage emojiPackage, List<Emoji> emojis) {
        // When storage is unavailable, nothing is saved.
        if (StorageUtils.isUnavailable())
            return;

        emojiPackage.setEmojis(emojis);
        // A value of "0" goes through savePackage; any other value goes through
        // saveDefaultPackage.
        if (emojiPackage.getIsDefaultPackage().equals("0")) {
            EmojiPackageManager.getInstance().savePackage(emojiPackage);
        } else {
            EmojiPackageManager.getInstance().saveDefaultPackage(emojiPackage);
        }
    }

    /**
     * 检查空间是否足够
     *
     * @param path   存放目录
     * @param amount 文件数量
     */
    private static boolean hasEnoughSpace(String path, int amount) {
        return StorageUtils.getSize(new File(path)) >= amount;
    }
}
