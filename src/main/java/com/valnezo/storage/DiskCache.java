/*
 * Stores values on disk, one file per string key. Each value is written through its own write
 * method and read back with the StreamParser given at construction. Keys map to nested relative
 * paths under the cache directory, and put clears any file or directory in the way before writing.
 */
package com.valnezo.storage;

import android.text.TextUtils;
import android.util.Base64;

import com.valnezo.app.cache.io.BinaryWritable;
import com.valnezo.app.json.parse.StreamParser;
import com.valnezo.util.FileUtils;
import com.valnezo.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCache<V extends BinaryWritable> {

    private File directory;
    private StreamParser<V> serializer;

    public DiskCache(File directory, StreamParser<V> serializer) {
        this.directory = directory;
        this.serializer = serializer;
    }

    /* Builds a relative path from the key's hash and its Base64 form,
     * split into directory segments of at most 255 characters */
    private static String buildPath(String key) {
        // The hex hash prefix spreads entries across first-level directories, and the URL-safe
        // Base64 part carries the key itself without path separators.
        final String hexShard = String.format("%x", key.hashCode());
        final String encoded = Base64.encodeToString(key.getBytes(), Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
        final String safe = hexShard + encoded;
        final int len = safe.length();

        final String[] parts;
        if (len <= 2) {
            return safe;
        } else if (len <= 4) {
            parts = new String[]{safe.substring(0, 2), safe.substring(2)};
        } else {
            // For len 300, countParts is ceil(296 / 255) + 2 = 4, giving the segments [0,2),
            // [2,4), [4,259) and [259,300).
            final int countParts = ((int) Math.ceil((len - 4) / 255.0)) + 2;
            parts = new String[countParts];
            parts[0] = safe.substring(0, 2);
            parts[1] = safe.substring(2, 4);

            for (int i = 2; i < countParts; ++i) {
                final int start = 4 + (i - 2) * 255;
                final int end = 4 + (i - 1) * 255;
                parts[i] = safe.substring(start, end > len ? len : end);
            }
        }

        return android.text.TextUtils.join("/", parts);
    }

    public V get(String key) {
        final File file = fileFor(key);
        // length() is 0 for a missing file, so missing and empty entries both return null, as does
        // any parse error.
        final long size = file.length();
        if (file.exists() && size > 0) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                return serializer.parse(inputStream, size);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(inputStream);
            }
        }

        return null;
    }

    public void put(String key, V value) {
        final File file = fileFor(key);
        OutputStream outputStream = null;
        try {
            // The target may be an earlier file, or a directory when it is a segment of a longer
            // key's path; either one is removed.
            if (file.exists()) {
                FileUtils.deleteRecursively(file);
            }

            File parent = file.getParentFile();
            // A regular file sitting on the parent path, such as a shorter key's entry, is deleted
            // so that mkdirs can create the directory.
            if (!parent.isDirectory()) {
                parent.delete();
            }

            if (!parent.exists()) {
                parent.mkdirs();
            }

            outputStream = new FileOutputStream(file);
            value.write(outputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(outputStream);
        }
    }

    private File fileFor(String key) {
        return new File(directory + File.separator + buildPath(key));
    }

}
