package com.valnezo.sdk.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.valnezo.a.net.HttpRequest;
import com.valnezo.a.net.RequestExecutor;
import com.valnezo.a.net.ResponseParser;
import com.valnezo.sdk2.files.Storage;
import com.valnezo.task.AsyncCallback;
import com.valnezo.task.MainThread;
import com.valnezo.util.CodecUtils;
import com.valnezo.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * A helper class to handle the caching logic.
 *
 * ImageCache handles an image's life-cycle once we receive a cache request. It's responsible for
 * retrieving the image, validating it (once we have computed the image's hash), and processing it
 * to be able to be rendered into the screen.
 */
public class ImageCache {

    /**
     * Set by init. It must be called before download, which resolves paths against it.
     */
    static File cacheDir;

    public static void init(Context context) {
        cacheDir = Storage.cacheDir(context, "images");
    }

    /**
     * A null expected hash, or MD5 being unavailable, makes verify always pass.
     */
    static class Md5Checker {
        MessageDigest digest;
        byte[] keyDigest;

        Md5Checker(String expected) {
            if (expected != null) {
                keyDigest = CodecUtils.hexToBytes(expected);
                try {
                    this.digest = MessageDigest.getInstance("md5");
                    this.digest.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        final void update(byte[] buffer, int readed) {
            if (digest != null) {
                digest.update(buffer, 0, readed);
            }
        }

        /**
         * digest() resets the running hash, so verify gives a meaningful answer only once per
         * download.
         */
        final boolean verify() {
            if (this.keyDigest == null || this.digest == null) {
                // nothing to verify here. Skip.
                return true;
            }
            final byte[] actualDigest = digest.digest();
            return Arrays.equals(this.keyDigest, actualDigest);

        }
    }

    /**
     * Maps a URL to a relative directory path. The hash prefix spreads entries across two
     * directory levels, and the rest is cut into chunks of at most 255 characters to stay within
     * common file-name limits.
     */
    static String cachePath(String url) {
        String partial = String.format("%x", url.hashCode()) + Base64.encodeToString(url.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        // Split partial into directories like so:
        //     abcd....
        // ->  ab/cd...
        // ->  ab/cd/...
        // ->  ab/cd/<=255 chars
        // ->  ab/cd/<=255 chars
        // -> ...
        int strLen = partial.length();
        String[] subPaths = null;
        if (strLen <= 2) {
            subPaths = new String[] {
                partial
            };
        } else if (strLen <= 4) {
            subPaths = new String[] {
                partial.substring(0, 2),
                partial.substring(2)
            };
        } else {
            // Example: 600 characters give 2 + ceil(596 / 255) = 5 parts: 2, 2, 255, 255 and 86
            // characters.
            int fragments = 2 + (int) Math.ceil((strLen - 4) / 255.0);
            subPaths = new String[fragments];
            subPaths[0] = partial.substring(0, 2);
            subPaths[1] = partial.substring(2, 4);
            for (int fragment = 2; fragment < subPaths.length; ++fragment) {
                int start = 4 + (fragment - 2) * 255;
                int end = start + 255;
                end = end > strLen ? strLen : end;
                subPaths[fragment] = partial.substring(start, end);
            }
        }
        return TextUtils.join("/", subPaths);
    }

    public static void download(final String url, final String md5,
                                final Callback callback) {
        // Runs on the main thread, so a cache hit calls the callback there directly.
        MainThread.handler.post(new Runnable() {
            @Override
            public void run() {
                // Check if it's cached, i.e., if the cache folder exists and
                // contains all the frames we're going to need. If it does, we're
                // going to continue by running our callbacks.
                // Otherwise, we're going to start a download.
                final String cacheSubPath = cachePath(url);
                File cacheDirectory = new File(cacheDir, cacheSubPath);
                cacheDirectory.mkdirs();
                final File downloadTarget = new File(cacheDirectory, ".f");
                boolean cached = false;
                final File infoFile = new File(cacheDirectory, ".info");

                // A hit needs the downloaded file, the info file and every frame it lists. The
                // info file is written only after a successful download, so partial or failed
                // downloads never count as cached.
                if (downloadTarget.exists() && infoFile.exists()) {
                    // The cache might be good. Check for info file
                    try {
                        AnimatedImage maybeCached = new AnimatedImage(infoFile);
                        File[] maybeFrames = maybeCached.getFrames();
                        cached = maybeFrames.length > 0;
                        for (File frame : maybeFrames) {
                            cached &= frame.exists();
                        }
                        if (cached) {
                            callback.callSuccess(maybeCached);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Anything short of a full hit clears the whole entry, which also removes stale
                // frames.
                FileUtils.deleteRecursively(cacheDirectory);

                RequestExecutor.enqueueGet(
                    url,
                    null,
                    new DownloadCallback(callback, AsyncCallback.ExecType.Heavy, downloadTarget, cacheDirectory, infoFile),
                    new ResponseParser<Void>() {

                        @Override
                        public Void parse(InputStream response)
                                throws IOException {
                            // clear if there are any old files
                            FileUtils.deleteRecursively(downloadTarget);
                            File directory = downloadTarget.getParentFile();
                            // The directory was deleted before the request, so it has to be
                            // recreated here.
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }

                            Md5Checker checker = new Md5Checker(md5);

                            BufferedInputStream reader = new BufferedInputStream(
                                    response);
                            try {
                                BufferedOutputStream writer = new BufferedOutputStream(
                                        new FileOutputStream(downloadTarget));
                                try {
                                    byte[] buffer = new byte[8192];
                                    int length;

                                    while ((length = reader.read(buffer)) > 0) {
                                        writer.write(buffer, 0, length);
                                        // The checker sees exactly the bytes written, so the hash covers
                                        // the stored file.
                                        checker.update(buffer, length);
                                    }
                                } finally {
                                    writer.close();
                                }
                            } finally {
                                response.close();
                            }

                            if (!checker.verify()) {
                                // Failing here leaves no info file, so the next download call
                                // fetches the file again.
                                throw new IOException("Downloaded file did not pass validation.");
                            }
                            return null;
                        }
                    });
            }
        });
    }

    public static abstract class Callback extends HttpRequest.ResponseCallback<AnimatedImage> {

        protected Callback(AsyncCallback.ExecType execType) {
            super(execType);
        }
    }
}
