/*
 * Deletes a file tree bottom-up, and reads a whole file as text in the platform default charset.
 */
package com.valnezo.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class FileUtils {
    public static boolean deleteRecursively(File file) {
        boolean flag = true;
        if (file.isDirectory()) {
            File afile[] = file.listFiles();
            if (afile != null) {
                for (int i = 0; i < afile.length; i++) {
                    // Once one child fails to delete, flag stays false and the && skips the
                    // remaining children, which can leave the tree partly removed.
                    flag = flag && deleteRecursively(afile[i]);
                }
            }
        }
        // Counts as success if the file is already gone; the file itself is deleted only when
        // every child call succeeded.
        return !file.exists() || flag && file.delete();
    }

    public static String readText(File file) {
        try (FileInputStream fileinputstream = new FileInputStream(file)) {
            char ac[] = new char[8192];
            InputStreamReader inputstreamreader = new InputStreamReader(fileinputstream);
            StringBuilder builder = new StringBuilder();
            // Reads 8192-char chunks until read returns -1, appending only the i chars actually
            // filled.
            int i = inputstreamreader.read(ac);
            do {
                if (i < 0)
                    break;
                builder.append(ac, 0, i);
                i = inputstreamreader.read(ac);
            } while (true);
            inputstreamreader.close();
            return builder.toString();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows any exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
