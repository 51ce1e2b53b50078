/*
 * Builds cache paths under the app's files directory, writes bitmaps as PNG files, and deletes or
 * copies files and directory trees. copyRecursive walks a tree and hands each file to copyFile,
 * which first clears the target through the recursive deleteFile. An instance also builds a URL
 * query string, with query and first carrying state between appendParam calls.
 */
package com.ixdetec.baseframe.storage;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;

public class FileUtil {

    /**
     * 
     * @param name
     * @param thumnailName
     * @param type =0 mmemoji_cache/content name/title_keyboard_icon.png，=1 mmemoji_cache/content
     *             name/THUMB_*.png，=2 mmemoji_cache/content name/IMAGE_*.gif（download file），
     *             otherwise an empty string。
     */
    public static String getCachePath(Context context, String name, String thumnailName, int type) {
        String abpath = "";
        switch (type) {
            case 0:
                abpath = context.getFilesDir() + File.separator + "mmemoji_cache"
                        + File.separator + name + File.separator + "title_keyboard_icon.png";
                break;
            case 1:
                // For example, name "pack" and thumnailName "1" give <files
                // dir>/mmemoji_cache/pack/THUMB_1.png; only the path is built.
                abpath = context.getFilesDir() + File.separator + "mmemoji_cache"
                        + File.separator + name + File.separator + "THUMB_"
                        + thumnailName + ".png";
                break;
            case 2:
                abpath = context.getFilesDir() + File.separator + "mmemoji_cache"
                        + File.separator + name + File.separator + "IMAGE_"
                        + thumnailName + ".gif";

                break;
        }
        return abpath;
    }

    /**
     * save bitmap
     * 
     * @param path
     * @param bitmap
     * @param name
     */
    public static void saveBitmap(String path, Bitmap bitmap, String name) {
        // mkdirs is not checked; if the directory is still missing, createNewFile fails and that
        // error is rethrown.
        File thumnail_dir = new File(path);
        if (!thumnail_dir.exists()) {
            thumnail_dir.mkdirs();
        }

        File imageFile = new File(thumnail_dir, name);
        if (!imageFile.exists()) {
            try {
                imageFile.createNewFile();
            } catch (IOException e2) {
                // a failure to create the file is passed on to the caller unchecked
                throw FileUtil.<RuntimeException>sneakyThrow(e2);
            }
        }

        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality of 90 has no effect. If compress returns false, the
            // method returns normally and the finally block closes the stream.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut)) {
                fOut.flush();
                fOut.close();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            throw FileUtil.<RuntimeException>sneakyThrow(e1);
        } catch (IOException e2) {
            e2.printStackTrace();
            throw FileUtil.<RuntimeException>sneakyThrow(e2);
        } finally {
            closeQuietly(fOut);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A null or missing source counts as success with nothing copied, while a directory source
     * gives false. The target is deleted first, and a failed delete or any copy exception gives
     * false.
     */
    private static boolean copyFile(File src, File dest) {
        if (src == null || dest == null) {
            return true;
        }
        if (!src.exists()) {
            return true;
        }
        if (src.isFile()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(src);
                if (!deleteFile(dest)) {
                    return false;
                }
                fos = new FileOutputStream(dest);
                FileChannel inC = fis.getChannel();
                FileChannel outC = fos.getChannel();
                inC.transferTo(0, inC.size(), outC);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                closeQuietly(fis, fos);
            }
        } else {
            return false;
        }
    }

    /**
     * Nulls are skipped and a failing close is only logged, so the remaining streams still get
     * closed.
     */
    private static void closeQuietly(Closeable... closeables) {
        for (Closeable stream : closeables) {
            if (stream == null) {
                continue;
            }
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteCacheDir(Context c, String name) {
        File f = new File(c.getFilesDir() + File.separator + name);
        deleteFile(f);
    }

    /**
     * Deletes depth first, since File.delete removes only empty directories. Child results are
     * ignored, but any leftover child makes the parent's delete return false. A missing path
     * counts as deleted.
     */
    public static boolean deleteFile(File f) {
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] files = f.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteFile(file);
                    }
                }
            }
            return f.delete();
        } else {
            return true;
        }
    }

    /**
     * A non-directory at dest is deleted and replaced by a directory, and the children are copied
     * until the first failure. Entries that are neither file nor directory are skipped; a source
     * that is neither, such as a missing path, gives false.
     */
    public static boolean copyRecursive(final File source, final File dest) {
        if (source.isDirectory()) {
            if (!dest.isDirectory()) {
                if (!deleteFile(dest)) {
                    return false;
                }
                if (!dest.mkdirs()) {
                    return false;
                }
            }
            File[] files = source.listFiles();
            boolean ret = true;
            for (File file : files) {
                if (!ret) {
                    break;
                }
                File newDes = new File(dest, file.getName());
                if (file.isDirectory()) {
                    ret = copyRecursive(file, newDes);
                } else if (file.isFile()) {
                    ret = copyFile(file, newDes);
                }
            }
            return ret;
        }
        if (source.isFile()) {
            return copyFile(source, dest);
        }
        return false;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////////////////[ Params Builder
    // Util]/////////////////////////////////

    private StringBuilder query = new StringBuilder();

    private boolean first = true;

    private static String encodeUrl(String params) {
        if (params != null) {
            try {
                // Form encoding writes spaces as '+', and replacing them with %20 leaves real plus
                // signs alone, since those are already %2B: "a b+c" becomes "a%20b%2Bc".
                return URLEncoder.encode(params, "UTF-8").replace("+", "%20");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public FileUtil() {
        super();
    }

    /**
     * Every pair after the first is preceded by '&', as in "a=1&b=2". A null key or value is
     * appended as the text null.
     */
    public FileUtil appendParam(String k, String v) {
        if (!first) {
            query.append('&');
        } else {
            first = false;
        }
        query.append(encodeUrl(k)).append('=').append(encodeUrl(v));
        return this;
    }

    /**
     * Returns the pairs added so far, or an empty string before any appendParam call.
     */
    public String toString() {
        return query.toString();
    }
}
